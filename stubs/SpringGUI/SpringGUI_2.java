// Stand-in for SpringGUI_2, which no registry here serves: the sketch only declares a field.
package SpringGUI;

public class SpringGUI_2 {
}
