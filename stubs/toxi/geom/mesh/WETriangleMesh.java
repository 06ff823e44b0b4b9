// Stand-in for toxiclibs' WETriangleMesh, which no registry here serves: the sketch only declares a field.
package toxi.geom.mesh;

public class WETriangleMesh {
}
