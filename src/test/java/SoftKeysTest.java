/*
 * Checks that SoftKeys.setLabels sets each side's label text, and that isLeftKey and isRightKey
 * match only their own side's key codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoftKeysTest {

    @Test
    public void setLabelsClearsA99() {
        // emptyIndex gives an empty label on either side.
        SoftKeys.setLabels(SoftKeys.emptyIndex, SoftKeys.searchIndex);
        assertEquals("", SoftKeys.leftLabel);
        assertEquals("Поиск", SoftKeys.rightLabel);
        SoftKeys.setLabels(SoftKeys.exitIndex, SoftKeys.emptyIndex);
        assertEquals("Выход", SoftKeys.leftLabel);
        assertEquals("", SoftKeys.rightLabel);
    }

    @Test
    public void eachSideCountsItsOwnCodesOnly() {
        // Both labels are non-empty here, so the matching is tested without a cleared label.
        SoftKeys.setLabels(SoftKeys.exitIndex, SoftKeys.backIndex);
        int[] left = {-202, -21, -6, 21, 42};
        int[] right = {-203, -22, -16, -8, -7, 22, 35};
        for (int i = 0; i < left.length; i++) {
            assertTrue(SoftKeys.isLeftKey(left[i]));
            assertFalse(SoftKeys.isRightKey(left[i]));
        }
        for (int i = 0; i < right.length; i++) {
            assertTrue(SoftKeys.isRightKey(right[i]));
            assertFalse(SoftKeys.isLeftKey(right[i]));
        }
        // -5 belongs to neither side.
        assertFalse(SoftKeys.isLeftKey(-5));
        assertFalse(SoftKeys.isRightKey(-5));
    }

    @Test
    public void aClearedLabelCountsNoKey() {
        // With both labels cleared, even the usual soft key codes -6 and -7 match no side.
        SoftKeys.setLabels(SoftKeys.emptyIndex, SoftKeys.emptyIndex);
        assertFalse(SoftKeys.isLeftKey(-6));
        assertFalse(SoftKeys.isRightKey(-7));
    }
}
