/*
 * Holds an int index and two raw ArrayList fields behind private getters and setters. Only code
 * inside this class can read or replace them, and the lists start as null.
 */
package calnelin.weike.verify;

import java.util.ArrayList;

public final class SampleBuffer {
    private int index;

    private ArrayList samples;
    private ArrayList strokes;

    private int getIndex() {
        return index;
    }

    private void setIndex(int value) {
        index = value;
    }

    private void setSamples(ArrayList value) {
        samples = value;
    }

    private ArrayList getSamples() {
        return samples;
    }

    private void setStrokes(ArrayList value) {
        strokes = value;
    }

    private ArrayList getStrokes() {
        return strokes;
    }
}
