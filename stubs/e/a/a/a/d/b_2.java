package e.a.a.a.d;

/**
 * Stand-in for the newbie guide's highlight; a_2 is its Shape.
 */
public class b_2 {
    public enum a_2 {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
