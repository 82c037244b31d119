// Stand-in for the Printooth Bluetooth printer library, which no registry here serves: written from
// the app's calls.
package com.mazenrashed.printooth.data.printable;

/**
 * A block of text. Character code, alignment, font size and emphasis are accepted and not used:
 * the stand-in printer only logs the text, followed by the new lines asked for.
 */
public class TextPrintable implements Printable {

    private final String text;

    private TextPrintable(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    public static class Builder {

        private String text = "";
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCharacterCode(int characterCode) {
            return this;
        }

        public Builder setAlignment(int alignment) {
            return this;
        }

        public Builder setFontSize(int fontSize) {
            return this;
        }

        public Builder setEmphasizedMode(int emphasizedMode) {
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            StringBuilder sb = new StringBuilder(text);
            for (int i = 0; i < newLinesAfter; i++) {
                sb.append("\n");
            }
            return new TextPrintable(sb.toString());
        }
    }
}
