// Stand-in for unlekkerLib's FaceList, which no registry here serves: a mesh's faces.
package unlekker.geom;

public class FaceList {

  public Face[] f;
  float[] min = new float[3], max = new float[3];   // the corners' bounds

  public FaceList(Face[] f) {
    this.f = f;
  }

  public void calcBounds() {
    for (int k = 0; k < 3; k++) {
      min[k] = Float.MAX_VALUE;
      max[k] = -Float.MAX_VALUE;
    }
    for (Face face : f) {
      for (int i = 3; i < 12; i++) {
        min[i % 3] = Math.min(min[i % 3], face.v[i]);
        max[i % 3] = Math.max(max[i % 3], face.v[i]);
      }
    }
  }

  // Scales the corners so that the largest extent of their bounding box becomes size.
  public void normalize(float size) {
    calcBounds();
    float extent = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
    for (Face face : f) {
      for (int i = 3; i < 12; i++) {
        face.v[i] *= size / extent;
      }
    }
  }

  // Moves the corners so that the centre of the box last computed is at the origin.
  public void center() {
    for (Face face : f) {
      for (int i = 3; i < 12; i++) {
        face.v[i] -= (min[i % 3] + max[i % 3]) / 2;
      }
    }
  }
}
