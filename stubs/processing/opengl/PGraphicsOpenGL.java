// Stand-in for Processing 1.x's OpenGL renderer, which no registry here serves: the software 3D
// renderer, whose GL only turns glDisable(GL_DEPTH_TEST) into hint(DISABLE_DEPTH_TEST).
package processing.opengl;

import java.lang.reflect.Proxy;

import javax.media.opengl.GL;

import processing.core.PGraphics3D;

public class PGraphicsOpenGL extends PGraphics3D {

  public GL beginGL() {
    return (GL) Proxy.newProxyInstance(GL.class.getClassLoader(), new Class[] { GL.class },
        (proxy, method, args) -> {
          // Unlike Processing's GL, every other call here does nothing.
          if (method.getName().equals("glDisable") && args[0].equals(GL.GL_DEPTH_TEST)) {
            hint(DISABLE_DEPTH_TEST);
          }
          return null;
        });
  }

  public void endGL() {
  }
}
