// Stand-in for unlekkerLib's STL, which no registry here serves: reads binary or ASCII STL, and as
// beginRaw's recorder writes the triangles drawn as binary STL.
package unlekker.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

import unlekker.geom.Face;
import unlekker.geom.FaceList;

public class STL extends PGraphics {

  FaceList poly;
  ArrayList<PVector> corners = new ArrayList<PVector>();   // the triangles drawn, three corners each

  public STL() {
  }

  public STL(PApplet parent, String path) {
    byte[] b = parent.loadBytes(path);
    ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    ArrayList<Float> n = new ArrayList<Float>();   // twelve a facet
    // Both kinds may begin with "solid": tell them by size.
    if (b.length >= 84 && b.length == 84 + 50L * in.getInt(80)) {
      for (int i = 0; i < in.getInt(80) * 12; i++) {
        n.add(in.getFloat(84 + i / 12 * 50 + i % 12 * 4));
      }
    } else {
      String[] t = PApplet.splitTokens(new String(b));
      for (int i = 0; i < t.length; i++) {
        if (t[i].equals("normal") || t[i].equals("vertex")) {
          for (int j = 1; j <= 3; j++) {
            n.add(Float.parseFloat(t[i + j]));
          }
        }
      }
    }
    Face[] f = new Face[n.size() / 12];
    for (int i = 0; i < f.length; i++) {
      f[i] = new Face();
      for (int j = 0; j < 12; j++) {
        f[i].v[j] = n.get(i * 12 + j);
      }
    }
    poly = new FaceList(f);
  }

  public FaceList getPolyData() {
    return poly;
  }

  public boolean is3D() {
    return true;
  }

  // Triangles come under beginShape(TRIANGLES); stroke lines, left out, under LINES.
  public void vertex(float x, float y, float z) {
    if (shape == TRIANGLES) {
      corners.add(new PVector(x, y, z));
    }
  }

  public void vertex(float x, float y, float z, float u, float v) {
    vertex(x, y, z);
  }

  public void dispose() {
    ByteBuffer out = ByteBuffer.allocate(84 + corners.size() / 3 * 50).order(ByteOrder.LITTLE_ENDIAN);
    out.putInt(80, corners.size() / 3).position(84);
    for (int i = 0; i < corners.size(); i += 3) {
      PVector a = corners.get(i), b = corners.get(i + 1), c = corners.get(i + 2);
      PVector normal = PVector.sub(b, a).cross(PVector.sub(c, a));
      normal.normalize();
      for (PVector p : new PVector[] { normal, a, b, c }) {
        out.putFloat(p.x).putFloat(p.y).putFloat(p.z);
      }
      out.putShort((short) 0);
    }
    parent.saveBytes(path, out.array());
  }
}
