/*
 * Renders headers and rows as a box-drawn text table: one pass finds each column's width, then the
 * top border, header, separator, rows and bottom border are appended in that order.
 */
package com.lanmezo.universal.internal.util;

/**
 * Draws a text table with box-drawing characters, for the log.
 */
public final class FlipTable {

    private FlipTable() {
    }

    public static String of(String[] headers, String[][] rows) {
        final int[] widths = new int[headers.length];
        for (int c = 0; c < headers.length; c++) {
            widths[c] = headers[c].length();
            for (String[] row : rows) {
                // Each row must have at least as many cells as there are headers. A null cell
                // counts as 4 wide because String.format prints it as "null".
                widths[c] = Math.max(widths[c], row[c] == null ? 4 : row[c].length());
            }
        }
        final StringBuilder out = new StringBuilder();
        line(out, widths, '╔', '╤', '╗', '═');
        row(out, widths, headers, '║', '│');
        line(out, widths, '╠', '╪', '╣', '═');
        for (String[] row : rows) {
            row(out, widths, row, '║', '│');
        }
        line(out, widths, '╚', '╧', '╝', '═');
        return out.toString();
    }

    private static void line(StringBuilder out, int[] widths, char left, char middle, char right, char fill) {
        out.append(left);
        for (int c = 0; c < widths.length; c++) {
            // Each column gets two more fill characters than its width, for the space on either
            // side of its cell; with widths 2 and 4, the top line is ╔, 4 ═, ╤, 6 ═, ╗.
            for (int i = 0; i < widths[c] + 2; i++) out.append(fill);
            out.append(c == widths.length - 1 ? right : middle);
        }
        out.append('\n');
    }

    private static void row(StringBuilder out, int[] widths, String[] cells, char border, char separator) {
        out.append(border);
        for (int c = 0; c < widths.length; c++) {
            out.append(' ').append(String.format("%-" + widths[c] + "s", cells[c])).append(' ');
            out.append(c == widths.length - 1 ? border : separator);
        }
        out.append('\n');
    }
}
