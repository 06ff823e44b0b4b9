// Stand-in for controlP5's Textfield, which no registry here serves: once pressed it takes the keys,
// and Enter hands the text on.
package controlP5;

public class Textfield extends ControlP5.Controller {

  String text = "";

  void press(int mouseX) {
  }

  void key(char c) {
    if (c == '\n') {
      cp5.handOn(name, text);
      text = "";
    } else if (c == '\b') {
      text = text.substring(0, Math.max(0, text.length() - 1));
    } else {
      text += c;
    }
  }

  String label() {
    return text;
  }
}
