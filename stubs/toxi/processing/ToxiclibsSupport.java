// Stand-in for toxiclibs' ToxiclibsSupport, which no registry here serves: the sketch only creates it.
package toxi.processing;

import processing.core.PApplet;

public class ToxiclibsSupport {

  public ToxiclibsSupport(PApplet parent) {
  }
}
