/**
 * Helpers for int arrays used as fixed slot tables, where EMPTY (-9999) marks a free slot:
 * filling, searching, putting an id in the first free slot, clearing matches and finding filled
 * slots.
 */
public final class IntArrays {
    public static int EMPTY = -9999;

    public static void fillEmpty(int[] ids) {
        for (int i = 0; i < ids.length; i++)
            ids[i] = EMPTY;
    }

    public static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id)
                return i;
        }
        return -1;
    }

    /**
     * When no slot holds EMPTY, nothing is written and the id is dropped.
     */
    public static void setFirstEmpty(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == EMPTY) {
                ids[i] = id;
                break;
            }
        }
    }

    /**
     * Every slot equal to id is cleared, so duplicates all go, and the count of cleared slots is
     * returned.
     */
    public static int removeValue(int[] ids, int id) {
        int removed = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                ids[i] = EMPTY;
                removed++;
            }
        }
        return removed;
    }

    public static int countFilled(int[] ids) {
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != EMPTY)
                count++;
        }
        return count;
    }

    public static void swap(int[] ids, int l, int r) {
        int tmp = ids[l];
        ids[l] = ids[r];
        ids[r] = tmp;
    }

    public static int lastFilledValue(int[] ids) {
        for (int i = ids.length - 1; i >= 0; i--)
            if (ids[i] != EMPTY)
                return ids[i];

        return EMPTY;
    }

    /**
     * Unlike indexOf, this returns EMPTY rather than -1 when no slot is filled.
     */
    public static int lastFilledIndex(int[] ids) {
        for (int i = ids.length - 1; i >= 0; i--)
            if (ids[i] != EMPTY)
                return i;

        return EMPTY;
    }
}
