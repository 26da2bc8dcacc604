package app.color;

/**
 * Defines a set of constants for different Color component types.
 */
public enum ColorComponent {
    /**
     * ColorShaderView picks a constant by ordinal from a styled attribute, so reordering changes
     * the selection.
     */
    HUE,
    SAT,
    VAL,
    RED,
    GREEN,
    BLUE;

    ColorComponent() {

    }
}
