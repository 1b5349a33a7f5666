/*
 * Reads characters at the cursor and turns each one into a value from 0 to 39 using appendChar.
 * Each time the builder length reaches a multiple of three, it hands the builder to writeTriplet.
 * After each block, CodeTables.lookAheadMode decides whether to continue in this mode. finish then
 * rewinds the cursor over the characters held in the builder, writes the 0xFE codeword unless the
 * leftover input and remaining capacity are equal and both at most one, and sets mode 0 when no
 * other mode is pending.
 */
package app.codec;

/**
 * Packs CR, '*', '>', space, digits and capital letters into values 0 to 39, three to a block.
 */
final class TokenDecoder extends BaseDecoder {

    @Override
    public void decode(final ScanCursor cursor) {
        var sb = new StringBuilder();
        while (cursor.hasMoreCharacters()) {
            char ch = cursor.getCurrentChar();
            // The position moves forward before conversion, so the character counts as consumed
            // even when only part of a block has been built.
            cursor.pos += 1;
            appendChar(ch, sb);

            if (sb.length() % getBlockSize() != 0) {
                continue;
            }

            writeTriplet(cursor, sb);

            // stop when the look-ahead prefers another mode
            int count = CodeTables.lookAheadMode(
                cursor.getMessage(), cursor.pos, getBlockSize());
            // Any count other than 3 switches to mode 0 and leaves the loop. finish still runs
            // afterwards.
            if (count != getBlockSize()) {
                cursor.switchMode(0);
                break;
            }

        }
        finish(cursor, sb);
    }

    @Override
    int appendChar(char ch, final StringBuilder sb) {
        switch (ch) {
            case '>':
                sb.append((char) 2);
                break;
            case '*':
                sb.append((char) 1);
                break;
            case '\r':
                sb.append((char) 0);
                break;
            case ' ':
                sb.append((char) 3);
                break;
            default:
                // Digits map to 4 to 13 and letters to 14 to 39. For example, '7' gives 7 + 4 =
                // 11, 'A' gives 14 and 'Z' gives 25 + 14 = 39.
                if ((ch >= '0') && (ch <= '9')) {
                    sb.append((char) (ch - '0' + 4));
                } else if ((ch >= 'A') && (ch <= 'Z')) {
                    sb.append((char) (ch - 'A' + 14));
                } else {
                    // Any character outside the set is passed to CodeTables.illegalCharacter.
                    CodeTables.illegalCharacter(ch);
                }
                break;
        }
        // Every accepted character produces exactly one value, so the result is always 1.
        return 1;
    }

    @Override
    void finish(final ScanCursor cursor, final StringBuilder sb) {
        cursor.updateSymbolInfo();

        // rest is the number of data codewords still free in the current symbol size.
        // updateSymbolInfo runs first so that this size is current.
        final int rest = cursor.getSymbolInfo().getDataCapacity() - cursor.getCodewordCount();
        final int count = sb.length();

        // hand the unfinished block back
        cursor.pos -= count;

        // Examples: with 1 character left and 1 codeword free, nothing is written; with 0 left and
        // 3 free, or with 2 left and 2 free, 0xFE is written.
        if ((cursor.getRemainingCharacters() > 1) || (rest > 1)
                || (cursor.getRemainingCharacters() != rest)) {
            // end this mode with 0xFE
            cursor.writeCodeword('\u00FE');
        }

        if (cursor.getNewMode() < 0) {
            // no next mode chosen: fall back to mode 0
            cursor.switchMode(0);
        }
    }

    @Override
    public int getBlockSize() {
        // Three values make one block. Both decode and finish rely on this size.
        return 3;
    }

}
