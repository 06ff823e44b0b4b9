// Stand-in for the controlP5 GUI library, which no registry here serves: plain controls, drawn
// after the sketch's draw, that hand their values on to the sketch under their names.
package controlP5;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import processing.core.PApplet;

public class ControlP5 {

  PApplet parent;
  ArrayList<Controller> controllers = new ArrayList<Controller>();
  Controller active;   // the control last pressed: it takes the drags, and the keys

  public ControlP5(PApplet parent) {
    this.parent = parent;
    parent.registerDraw(this);
    parent.registerMouseEvent(this);
    parent.registerKeyEvent(this);
  }

  <C extends Controller> C add(C c, String name, int x, int y, int w, int h) {
    c.cp5 = this;
    c.name = name;
    c.x = x;
    c.y = y;
    c.w = w;
    c.h = h;
    controllers.add(c);
    return c;
  }

  public void addButton(String name, float value, int x, int y, int w, int h) {
    add(new Controller(), name, x, y, w, h).value = value;
  }

  public void addSlider(String name, float min, float max, int x, int y, int w, int h) {
    Controller slider = add(new Controller(), name, x, y, w, h);
    slider.min = slider.value = min;
    slider.max = max;
  }

  public Textfield addTextfield(String name, int x, int y, int w, int h) {
    return add(new Textfield(), name, x, y, w, h);
  }

  // Runs after the sketch's draw, which ends with camera(): screen coordinates.
  public void draw() {
    parent.pushStyle();
    parent.noLights();
    parent.noStroke();
    for (Controller c : controllers) {
      parent.fill(0, 45, 90);
      parent.rect(c.x, c.y, c.w, c.h);
      parent.fill(0, 116, 217);
      if (c.max > c.min) {
        parent.rect(c.x, c.y, c.w * (c.value - c.min) / (c.max - c.min), c.h);
      }
      parent.fill(255);
      parent.text(c.label(), c.x + 4, c.y + c.h - 5);
    }
    parent.popStyle();
  }

  public void mouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      active = null;
      for (Controller c : controllers) {
        if (e.getX() >= c.x && e.getX() < c.x + c.w && e.getY() >= c.y && e.getY() < c.y + c.h) {
          active = c;
          c.press(e.getX());
        }
      }
    } else if (e.getID() == MouseEvent.MOUSE_DRAGGED && active != null) {
      active.drag(e.getX());
    }
  }

  public void keyEvent(KeyEvent e) {
    if (e.getID() == KeyEvent.KEY_TYPED && active != null) {
      active.key(e.getKeyChar());
    }
  }

  // To the sketch's public method of that name with one parameter, else to its field of that name.
  void handOn(String name, Object value) {
    try {
      for (Method m : parent.getClass().getMethods()) {
        if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
          m.invoke(parent, convert(value, m.getParameterTypes()[0]));
          return;
        }
      }
      Field f = parent.getClass().getDeclaredField(name);
      f.setAccessible(true);
      f.set(parent, convert(value, f.getType()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static Object convert(Object value, Class<?> type) {
    return type == int.class ? ((Float) value).intValue() : value;
  }

  // A button, or a slider where min < max: a press and a drag set its value from the mouse's x.
  static class Controller {
    ControlP5 cp5;
    String name;
    int x, y, w, h;
    float min, max, value;

    void press(int mouseX) {
      if (max > min) {
        drag(mouseX);
      } else {
        cp5.handOn(name, value);
      }
    }

    void drag(int mouseX) {
      if (max > min) {
        value = PApplet.constrain(min + (max - min) * (mouseX - x) / w, min, max);
        cp5.handOn(name, value);
      }
    }

    void key(char c) {
    }

    String label() {
      return max > min ? name + " " + value : name;
    }
  }
}
