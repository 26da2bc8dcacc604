package com.app.hubert.guide.model;

/**
 * Stand-in for the newbie guide's highlight and its shapes.
 */
public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
