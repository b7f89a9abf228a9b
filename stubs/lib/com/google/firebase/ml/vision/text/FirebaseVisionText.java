// Stand-in for firebase-ml-vision's FirebaseVisionText (library not served): recognised text as blocks of lines of elements.
package com.google.firebase.ml.vision.text;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionText {

    private final List<TextBlock> textBlocks = new ArrayList<>();

    /** Blocks are separated by blank lines, lines by line breaks and elements by white space. */
    FirebaseVisionText(String text) {
        for (String block : text.trim().split("\\n\\s*\\n")) {
            if (!block.trim().isEmpty()) {
                textBlocks.add(new TextBlock(block));
            }
        }
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {

        private final List<Line> lines = new ArrayList<>();

        TextBlock(String text) {
            for (String line : text.trim().split("\\n")) {
                lines.add(new Line(line));
            }
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {

        private final List<Element> elements = new ArrayList<>();

        Line(String text) {
            for (String element : text.trim().split("\\s+")) {
                elements.add(new Element(element));
            }
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {

        private final String text;

        Element(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
