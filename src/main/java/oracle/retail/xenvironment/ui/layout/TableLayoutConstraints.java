package oracle.retail.xenvironment.ui.layout;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import info.clearthought.layout.TableLayoutConstants;

/**
 * Holds a cell span from (_col1, _row1) to (_col2, _row2) plus one horizontal and one vertical
 * alignment code. Both codes always stay within the ranges that toString indexes.
 */
public class TableLayoutConstraints implements TableLayoutConstants {

    private int _col1;
    private int _row1;
    private int _col2;
    private int _row2;
    // horizontal: 0 left, 1 center, 2 full, 3 right, 4 leading, 5 trailing
    private int _hAlign;
    // vertical: 0 top, 1 center, 2 full, 3 bottom
    private int _vAlign;

    /**
     * construct a TableLayoutConstraints object based on a string
     * 
     * the string can contain one of the following: col1, row1 col1, row1, col2,
     * row2 col1, row1, col2, row2, hAlign, vAlign col1, row1, hAlign, vAlign
     * 
     * col and row value: positive integers from 0, inclusive
     * 
     * alignment value: L, LEFT, C, CENTER, F, FULL, R, RIGHT, LD, LEADING, TL,
     * TRAILING (case insensitive)
     * 
     * @param argConstraints
     *            the String to parse
     */
    public TableLayoutConstraints(String argConstraints) {
        // Defaults are a single cell at 0, 0, filled in both directions. They hold when only two
        // tokens are given.
        _col1 = 0;
        _row1 = 0;
        _col2 = 0;
        _row2 = 0;
        _hAlign = 2;
        _vAlign = 2;

        // Commas and spaces are both delimiters and runs of them collapse, so "1,2", "1, 2" and "1
        // 2" each give two tokens.
        StringTokenizer tokenizer = new StringTokenizer(argConstraints, ", ");
        int numToken = tokenizer.countTokens();

        try {
            // Only 2, 4 or 6 tokens are accepted; anything else, including an empty string, is
            // rejected.
            if ((numToken != 2) && (numToken != 4) && (numToken != 6)) {
                throw makeIllegalArgumentException(argConstraints);
            }

            String tokenA = tokenizer.nextToken();
            _col1 = Integer.parseInt(tokenA);
            _col2 = _col1;
            String tokenB = tokenizer.nextToken();
            _row1 = Integer.parseInt(tokenB);
            _row2 = _row1;

            // With two tokens this throws NoSuchElementException, which the handler below
            // swallows, leaving one cell with full alignment.
            tokenA = tokenizer.nextToken();
            tokenB = tokenizer.nextToken();

            try {
                _col2 = Integer.parseInt(tokenA);
                _row2 = Integer.parseInt(tokenB);
                // With exactly four numeric tokens this throws NoSuchElementException, so
                // alignment keeps its full default.
                tokenA = tokenizer.nextToken();
                tokenB = tokenizer.nextToken();
            }
            catch (NumberFormatException error) {
                // the third and fourth tokens are alignments, not a second cell
                _col2 = _col1;
                _row2 = _row1;
            }

            // The codes assigned here must match the index order of the name arrays in toString.
            if ("L".equalsIgnoreCase(tokenA) || "LEFT".equalsIgnoreCase(tokenA)) {
                _hAlign = 0;
            }
            else if ("C".equalsIgnoreCase(tokenA) || "CENTER".equalsIgnoreCase(tokenA)) {
                _hAlign = 1;
            }
            else if ("F".equalsIgnoreCase(tokenA) || "FULL".equalsIgnoreCase(tokenA)) {
                _hAlign = 2;
            }
            else if ("R".equalsIgnoreCase(tokenA) || "RIGHT".equalsIgnoreCase(tokenA)) {
                _hAlign = 3;
            }
            else if ("LD".equalsIgnoreCase(tokenA) || "LEADING".equalsIgnoreCase(tokenA)) {
                _hAlign = 4;
            }
            else if ("TL".equalsIgnoreCase(tokenA) || "TRAILING".equalsIgnoreCase(tokenA)) {
                _hAlign = 5;
            }
            else {
                // there's a third item, but it's obviously not valid
                throw makeIllegalArgumentException(argConstraints);
            }

            if ("T".equalsIgnoreCase(tokenB) || "TOP".equalsIgnoreCase(tokenB)) {
                _vAlign = 0;
            }
            else if ("C".equalsIgnoreCase(tokenB) || "CENTER".equalsIgnoreCase(tokenB)) {
                _vAlign = 1;
            }
            else if ("F".equalsIgnoreCase(tokenB) || "FULL".equalsIgnoreCase(tokenB)) {
                _vAlign = 2;
            }
            else if ("B".equalsIgnoreCase(tokenB) || "BOTTOM".equalsIgnoreCase(tokenB)) {
                _vAlign = 3;
            }
            else {
                // there's a fourth item, but it's obviously not valid
                throw makeIllegalArgumentException(argConstraints);
            }
        }
        catch (NoSuchElementException error) {
            // swallow no more element - already checked token numbers
        }
        catch (RuntimeException error) {
            // Every parse error ends here, including the IllegalArgumentException thrown above,
            // and is rebuilt with the same message.
            throw makeIllegalArgumentException(argConstraints);
        }

        // This keeps the span from running backwards: "3, 4, 1, 2" yields 3, 4, 3, 4. Negative
        // indexes are not rejected.
        if (_row2 < _row1) {
            _row2 = _row1;
        }
        if (_col2 < _col1) {
            _col2 = _col1;
        }
    }

    /**
     * construct a TableLayoutConstraints object based on integer values
     * 
     * @param argCol1 first column
     * @param argRow1 first row
     * @param argCol2 last column
     * @param argRow2 last row
     * @param argHAlign horizontal alignment, between 0 and 5; otherwise full
     * @param argVAlign vertical alignment, between 0 and 3; otherwise full
     */
    public TableLayoutConstraints(int argCol1, int argRow1, int argCol2, int argRow2, int argHAlign, int argVAlign) {
        _col1 = argCol1;
        _row1 = argRow1;
        _col2 = argCol2;
        _row2 = argRow2;

        // Out-of-range codes fall back to full (2). The span is stored unclamped here, unlike in
        // the string constructor.
        if ((argHAlign == 1) || (argHAlign == 2) || (argHAlign == 0) || (argHAlign == 3)
                || (argHAlign == 4) || (argHAlign == 5)) {
            _hAlign = argHAlign;
        }
        else {
            _hAlign = 2;
        }

        if ((argVAlign == 1) || (argVAlign == 2) || (argVAlign == 0) || (argVAlign == 3)) {
            _vAlign = argVAlign;
        }
        else {
            _vAlign = 2;
        }
    }

    /**
     * This throws itself rather than returning, so the callers' own throw statements are never
     * reached.
     */
    private static IllegalArgumentException makeIllegalArgumentException(String argConstraints) {
        throw new IllegalArgumentException(
                "Expected constraints in one of the following formats:\n"
                        + "  col1, row1\n  col1, row1, col2, row2\n  col1, row1, hAlign, vAlign\n"
                        + "  col1, row1, col2, row2, hAlign, vAlign\nConstraints provided '" + argConstraints + "'"); //$NON-NLS-1$
    }

    protected int col1() {
        return _col1;
    }

    protected int col2() {
        return _col2;
    }

    public int row1() {
        return _row1;
    }

    public int row2() {
        return _row2;
    }

    public int hAlign() {
        return _hAlign;
    }

    public int vAlign() {
        return _vAlign;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(_col1);
        buffer.append(", "); //$NON-NLS-1$
        buffer.append(_row1);
        buffer.append(", "); //$NON-NLS-1$
        buffer.append(_col2);
        buffer.append(", "); //$NON-NLS-1$
        buffer.append(_row2);
        buffer.append(", "); //$NON-NLS-1$
        String[] h = {
                "left", "center", "full", "right", "leading", "trailing" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        String[] v = {
                "top", "center", "full", "bottom" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // Indexes by the alignment codes, which both constructors keep within 0..5 and 0..3.
        buffer.append(h[_hAlign]);
        buffer.append(", "); //$NON-NLS-1$
        buffer.append(v[_vAlign]);
        return buffer.toString();
    }
}
