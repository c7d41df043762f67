/*
 * Maps short keys to objects through two parallel arrays kept sorted ascending by key, so lookups
 * can search by halving. put keeps that order by shifting entries up and remove by shifting them
 * down; keyAt and valueAt read by position, valid from 0 to size minus one.
 */
package unnamed;

public final class SortedShortMap {
	
	public int size;
	
	private short[] keys;
	
	private Object[] values;
	
	public SortedShortMap(int capacity) {
		// Zero or negative capacity falls back to 10, since doubling from zero would never grow.
		if (capacity <= 0) {
			capacity = 10;
		}
		this.allocate(capacity);
	}
	
	public SortedShortMap() {
		this.allocate(10);
	}

	private void allocate(int capacity) {
		this.keys = new short[capacity];
		this.values = new Object[capacity];
		this.size = 0;
	}
	
	/**
	 * Searches the whole array rather than a size, so every slot must hold a sorted key.
	 */
	public static int indexOf(short[] keys, short key) {
		return SortedShortMap.binarySearch(keys, keys.length, key);
	}
	
	private static int binarySearch(short[] keys, int size, short key) {
		int low = 0;
		int high = size - 1;
		
		// Besides halving, each step tests both ends and moves them inward by one; -1 means the
		// key is absent.
		while (low <= high) {
			if (keys[low] == key) {
				return low;
			}
			if (keys[high] == key) {
				return high;
			}
			int mid = (low + high) >> 1;
			if (keys[mid] == key) {
				return mid;
			}
			if (keys[mid] > key) {
				++low;
				high = mid - 1;
			} else {
				low = mid + 1;
				--high;
			}
		}
		return -1;
	}
	
	public final void put(short key, Object value) {
		int i;
		if (this.size >= this.keys.length) {
			int capacity = this.keys.length;
			// Full arrays double, e.g. 10 slots become 20.
			capacity <<= 1;
			short[] newKeys = new short[capacity];
			System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
			Object[] newValues = new Object[capacity];
			System.arraycopy(this.values, 0, newValues, 0, this.values.length);
			this.keys = null;
			this.keys = newKeys;
			this.values = null;
			this.values = newValues;
		}
		
		if (this.size == 0) {
			this.keys[0] = key;
			this.values[0] = value;
			++this.size;
			return;
		}
		int insertAt = SortedShortMap.binarySearch(this.keys, this.size, key);
		
		if (insertAt >= 0) {
			this.values[insertAt] = value;
			return;
		}
		
		// Finds the first larger key: for keys 2, 5, 9 and key 7 this gives index 2, so 9 shifts
		// to index 3 and 7 takes index 2.
		for (i = 0; i < this.size; ++i) {
			if (this.keys[i] > key) {
				insertAt = i;
				break;
			}
		}
		
		if (insertAt >= 0) {
			for (i = this.size - 1; i >= insertAt; --i) {
				this.keys[i + 1] = this.keys[i];
				this.values[i + 1] = this.values[i];
			}
			this.keys[insertAt] = key;
			this.values[insertAt] = value;
			++this.size;
		} else {
			this.keys[this.size] = key;
			this.values[this.size] = value;
			++this.size;
		}
	}
	
	public final Object get(short key) {
		int index = SortedShortMap.binarySearch(this.keys, this.size, key);
		if (index < 0) {
			return null;
		}
		return this.values[index];
	}
	
	public final void remove(short key) {
		int index = SortedShortMap.binarySearch(this.keys, this.size, key);
		if (index < 0) {
			return;
		}
		for (int i = index; i < this.size - 1; ++i) {
			this.keys[i] = this.keys[i + 1];
			this.values[i] = this.values[i + 1];
		}
		// The vacated value slot is cleared to drop its reference; its key stays behind beyond
		// size.
		this.values[this.size - 1] = null;
		--this.size;
	}
	
	public final short keyAt(int index) {
		return this.keys[index];
	}
	
	public final Object valueAt(int index) {
		return this.values[index];
	}
	
	public final void clear() {
		for (int i = 0; i < this.size; ++i) {
			this.values[i] = null;
			this.keys[i] = 0;
		}
		this.size = 0;
	}
	
}
