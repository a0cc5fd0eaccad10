package ej.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation history: the (key, page) entries, oldest first. The newest
 * entry is the active one.
 */
class NavigationHistory {

	/**
	 * The keys of the entries, oldest first.
	 */
	private final List<Integer> keys = new ArrayList<>();

	/**
	 * The pages of the entries, oldest first.
	 */
	private final List<Page> pages = new ArrayList<>();

	/**
	 * Tells whether the history has no entry.
	 *
	 * @return {@code true} if the history is empty.
	 */
	boolean isEmpty() {
		return this.pages.isEmpty();
	}

	/**
	 * Adds an entry, which becomes the active one.
	 *
	 * @param key
	 *            The key of the page.
	 * @param page
	 *            The page.
	 */
	void push(int key, Page page) {
		this.keys.add(Integer.valueOf(key));
		this.pages.add(page);
	}

	/**
	 * Gets the page of the active entry.
	 *
	 * @return The active page.
	 */
	Page getActivePage() {
		List<Page> localPages = this.pages;
		return localPages.get(localPages.size() - 1);
	}

	/**
	 * Gets the key of the active entry.
	 *
	 * @return The active key.
	 */
	int getActiveKey() {
		List<Integer> localKeys = this.keys;
		return localKeys.get(localKeys.size() - 1).intValue();
	}

	/**
	 * Removes the active entry: the entry below it becomes the active one.
	 *
	 * @return The page that was active.
	 * @throws IllegalStateException
	 *             If there is no entry below the active one.
	 */
	Page popActive() {
		List<Page> localPages = this.pages;
		int last = localPages.size() - 1;
		if (last < 1) {
			throw new IllegalStateException();
		}
		this.keys.remove(last);
		return localPages.remove(last);
	}

	/**
	 * Makes the nearest entry below the active one that has the given key the
	 * active one, and drops the entries above it.
	 *
	 * @param key
	 *            The key of the entry to go back to.
	 * @return The page that was active.
	 * @throws IllegalArgumentException
	 *             If no entry below the active one has the given key.
	 */
	Page truncateTo(int key) {
		List<Integer> localKeys = this.keys;
		List<Page> localPages = this.pages;
		int size = localPages.size();
		for (int i = size - 2; i >= 0; i--) {
			if (localKeys.get(i).intValue() == key) {
				Page active = localPages.get(size - 1);
				localKeys.subList(i + 1, size).clear();
				localPages.subList(i + 1, size).clear();
				return active;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Puts a new entry in place of the active one.
	 *
	 * @param key
	 *            The key of the new page.
	 * @param page
	 *            The new page.
	 * @return The page that was active.
	 */
	Page replaceActiveWith(int key, Page page) {
		int last = this.pages.size() - 1;
		this.keys.set(last, Integer.valueOf(key));
		return this.pages.set(last, page);
	}

	/**
	 * Gets a copy of the pages, oldest first.
	 *
	 * @return The pages of the history.
	 */
	List<Page> snapshotPages() {
		return new ArrayList<>(this.pages);
	}

	/**
	 * Gets a copy of the keys, oldest first.
	 *
	 * @return The keys of the history.
	 */
	int[] snapshotKeys() {
		List<Integer> localKeys = this.keys;
		int size = localKeys.size();
		int[] snapshot = new int[size];
		for (int i = 0; i < size; i++) {
			snapshot[i] = localKeys.get(i).intValue();
		}
		return snapshot;
	}
}
