// Stand-in for unlekkerLib's Face, which no registry here serves: one facet as an STL file holds it,
// v[0..2] its normal and v[3..11] its three corners, x y z each.
package unlekker.geom;

public class Face {

  public float[] v = new float[12];
}
