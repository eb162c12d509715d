/*
 * Reads resource ids as library code does: a layout and a string through two
 * of the packages' R classes, and one styled attribute by its index.
 * Run after the build: java -cp target/classes example/Example.java
 */
public class Example {
    public static void main(String[] args) {
        int layout = android.support.v4.R.layout.main;
        int string = com.google.android.gms.R.string.app_name;
        int[] actionBar = android.support.v4.R.styleable.ActionBar;
        int index = android.support.v4.R.styleable.ActionBar_background;

        System.out.printf("layout main        0x%08x%n", layout);
        System.out.printf("string app_name    0x%08x%n", string);
        System.out.printf("ActionBar[%d]      0x%08x (attr background 0x%08x)%n",
                index, actionBar[index], android.support.v4.R.attr.background);
    }
}
