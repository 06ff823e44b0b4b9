/*
 * Drives a live sketch from the test thread and checks it. start launches the sketch and registers
 * a pre hook. The helpers send mouse and key events, then wait for frames so the sketch can act on
 * them. load and save do not touch the sketch's fields directly: they queue a task in next, which
 * the sketch's thread runs before its next frame. The tests check the renderer, the view controls,
 * how loaded meshes are scaled and centred, and the triangle count and area of what gets saved.
 */
import static java.awt.event.KeyEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

import unlekker.data.STL;
import unlekker.geom.Face;

public class A06_Mesh_DividingTest {

  static A06_Mesh_Dividing sketch;
  /**
   * Volatile because the test thread writes it and the sketch's thread reads it.
   */
  static volatile Runnable next;   // runs in the sketch's thread before its next frame

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    sketch = new A06_Mesh_Dividing();
    sketch.init();
    frames(3);
    sketch.registerPre(new A06_Mesh_DividingTest());
  }

  /**
   * Runs at most one queued task per frame, then clears it so the task does not run again.
   */
  public void pre() {
    if (next != null) {
      next.run();
      next = null;
    }
  }

  static void frames(int n) throws InterruptedException {
    // The loop sleeps at most 2000 times for 10 ms each, about 20 seconds, and the assertion after
    // it fails if the frames have not come by then.
    int end = sketch.frameCount + n;
    for (int i = 0; i < 2000 && sketch.frameCount < end; i++) {
      Thread.sleep(10);
    }
    assertTrue(sketch.frameCount >= end);
  }

  static void mouse(int id, int x, int y) throws InterruptedException {
    sketch.dispatchEvent(new MouseEvent(sketch, id, 0, 0, x, y, 1, false, BUTTON1));
    frames(2);
  }

  static void type(String keys) throws InterruptedException {
    for (char c : keys.toCharArray()) {
      sketch.keyTyped(new KeyEvent(sketch, KEY_TYPED, 0, 0, VK_UNDEFINED, c));
    }
    frames(2);
  }

  void load(String name, byte[] content) throws Exception {
    File file = tmp.newFile(name);
    Files.write(file.toPath(), content);
    // The path is set on the sketch's own thread, so the load happens between frames and never
    // during one.
    next = () -> sketch.getFile = file.getPath();
    frames(2);
  }

  void loadTriangle() throws Exception {
    load("t.stl", "solid t facet normal 0 0 1 outer loop vertex 0 0 0 vertex 4 0 0 vertex 0 2 1 endloop endfacet endsolid t".getBytes());
  }

  // Saves a frame as the dialog does; gives the file's triangle count and area.
  float[] save() throws Exception {
    String path = tmp.newFile().getPath();
    next = () -> sketch.setFile = path;
    frames(2);
    assertNull(sketch.setFile);
    Face[] faces = new STL(sketch, path + ".stl").getPolyData().f;
    // A binary STL file is 84 bytes of header and count plus 50 bytes per facet, so one triangle
    // gives 134 bytes.
    assertEquals(84 + 50 * faces.length, new File(path + ".stl").length());
    float area = 0;
    for (Face face : faces) {
      float[] v = face.v;
      PVector a = new PVector(v[3], v[4], v[5]);
      // Each face's area is half the length of the cross product of two edges, taken from the
      // corners in v[3..11].
      area += PVector.sub(new PVector(v[6], v[7], v[8]), a).cross(PVector.sub(new PVector(v[9], v[10], v[11]), a)).mag() / 2;
    }
    return new float[] { faces.length, area };
  }

  @Test
  public void startDrawsFramesWithTheOpenGLRenderer() throws Exception {
    assertTrue(sketch.g instanceof PGraphicsOpenGL);
  }

  @Test
  public void mouseRotatesUpZoomsAndAPendingFileResetsTheView() throws Exception {
    mouse(MOUSE_MOVED, 300, 300);
    mouse(MOUSE_MOVED, 340, 260);
    sketch.keyPressed(new KeyEvent(sketch, KEY_PRESSED, 0, 0, VK_UP, CHAR_UNDEFINED));
    frames(3);
    sketch.keyReleased(new KeyEvent(sketch, KEY_RELEASED, 0, 0, VK_UP, CHAR_UNDEFINED));
    frames(2);
    assertTrue(sketch.rotx != 0 && sketch.roty != 0 && sketch.expo > 1);

    // A file that is not STL is ignored, and the pending load is cleared.
    load("notes.txt", new byte[0]);
    assertNull(sketch.getFile);
    assertTrue(sketch.rotx == 0 && sketch.roty == 0 && sketch.expo == 1);
  }

  @Test
  public void loadScalesBinaryAndAsciiStlTo100AndCentresIt() throws Exception {
    // The triangle's extents are 4, 2 and 1. Scaling the largest to 100 multiplies by 25, and
    // centring subtracts (50, 25, 12.5), so (4,0,0) becomes (50,-25,-12.5).
    float[] expected = { -50, -25, -12.5f, 50, -25, -12.5f, -50, 25, 12.5f };
    loadTriangle();
    assertArrayEquals(expected, Arrays.copyOfRange(sketch.poly.f[0].v, 3, 12), 1e-3f);

    // The same triangle, twice as large and moved, as binary behind a header that begins "solid".
    ByteBuffer b = ByteBuffer.allocate(134).order(ByteOrder.LITTLE_ENDIAN).put("solid".getBytes());
    // The count goes at offset 80, and position 96 skips the twelve normal bytes from 84. The
    // corners' extents are 8, 4 and 2.
    b.putInt(80, 1).position(96);
    for (float f : new float[] { 10, 10, 10, 18, 10, 10, 10, 14, 12 }) {
      b.putFloat(f);
    }
    load("b.stl", b.array());
    assertEquals(1, sketch.poly.f.length);
    assertArrayEquals(expected, Arrays.copyOfRange(sketch.poly.f[0].v, 3, 12), 1e-3f);
  }

  @Test
  public void saveWritesTheDrawnMeshAndTheSliderDividesIt() throws Exception {
    loadTriangle();
    mouse(MOUSE_PRESSED, 10, 80);
    assertEquals(0, sketch.divide);
    float[] whole = save();
    assertEquals(1, whole[0], 0);   // the triangle, and nothing of its strokes
    // Scaled, the edges are (100,0,0) and (0,50,25). Their cross product is (0,-2500,5000), of
    // length 2500√5, so the area is half that.
    assertEquals(1250 * (float) Math.sqrt(5), whole[1], 0.1f);

    // Dragged past its right end, the slider holds its maximum: each corner on an edge's midpoint.
    mouse(MOUSE_PRESSED, 100, 80);
    mouse(MOUSE_DRAGGED, 400, 80);
    assertEquals(50, sketch.divide);
    // The triangle joining the three edge midpoints has a quarter of the area.
    assertEquals(whole[1] / 4, save()[1], 0.1f);
  }

  @Test
  public void textFieldWithOneFillsTheGridCell() throws Exception {
    mouse(MOUSE_PRESSED, 15, 110);
    // This types 1 and 2, the backspace removes the 2, and Enter hands on "1".
    type("12\b\n");
    assertEquals("1", sketch.txts);
    float[] filled = save();

    // Enter on an empty field hands on the empty string.
    type("\n");
    assertEquals("", sketch.txts);
    float[] empty = save();
    // The difference is twelve triangles covering 60000, as much as six faces of 100 by 100.
    assertEquals(12, filled[0] - empty[0], 0);
    assertEquals(6 * 100 * 100, filled[1] - empty[1], 1);
  }
}
