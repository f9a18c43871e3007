/*
 * Sets up an empty chained hash table with 20 buckets and a resize threshold of 15 (20 × 0.75),
 * with entries linked through next.
 */
package util.collections;

public class EntryTable {
    public HashEntry[] buckets;
    public int size;
    public int threshold;

    public EntryTable() {
        buckets = new HashEntry[20];
        threshold = (int) (20 * 0.75f);
    }

    public static class HashEntry {
        public final int hash;
        public Object value;
        public HashEntry next;

        /**
         * Only hash, value and next are stored.
         */
        public HashEntry(int hash, int hashCode, Object value, HashEntry next) {
            this.hash = hash;
            this.value = value;
            this.next = next;
        }
    }
}
