/*
 * Finds dictionary words that can be traced on a 4x4 letter grid by stepping between adjacent
 * cells, diagonals included, without reusing a cell. A depth-first search from each cell grows a
 * path, prunes it with CodeCodec.containsCode, and records the CodeCodec code of each path of
 * three or more letters found in the dictionary. findWords clears and then fills foundHashes, once
 * per distinct code, and sorts it.
 */
package com.welrerel.play.wordcloud.social;

import in.impulse.utils.CodeCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WordFinder {

	private StringBuilder path;
	private boolean[][] neighbors;
	private char[] letters;
	private boolean[] visited;
	/**
	 * Must be sorted ascending for the binary search in extendWord.
	 */
	public long[] dictionary;
	final int gridSize = 4;
	CodeCodec hasher = new CodeCodec();
	ArrayList<Long> foundHashes = new ArrayList<Long>();
	List<String> foundWords = new ArrayList<String>();
	private int cellCount;

	public WordFinder(long[] dictionary, char[] letters) {
		this.dictionary = dictionary;
		this.letters = letters;
		setGridSize(gridSize);
	}

	/**
	 * Cells are indexed x + y * boardSize; for size 4, cell (0,0) gets neighbours 1, 4 and 5.
	 */
	private boolean[] neighborMask(int x, int y, int boardSize) {
		boolean[] neighbors = new boolean[boardSize * boardSize];
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				int x2 = x + dx;
				int y2 = y + dy;
				if (0 <= x2 && x2 < boardSize && 0 <= y2 && y2 < boardSize) {
					neighbors[x2 + y2 * boardSize] = true;
				}
			}
		}
		// the letter can't be its own neighbor
		neighbors[x + y * boardSize] = false;
		return neighbors;
	}

	private void extendWord(int cell) {
		path.append(letters[cell]);
		visited[cell] = true;
		final String pathStr = path.toString();

		long pathStrHash = hasher.encode(pathStr);
		// indexOf scans the list, which keeps each code once even when a word is traced along
		// several paths.
		if (path.length() >= 3 && Arrays.binarySearch(dictionary, pathStrHash) >= 0
				&& foundHashes.indexOf(pathStrHash) < 0) {
			foundHashes.add(pathStrHash);
		}
		for (int i = 0; i < cellCount; i++) {

			if (!neighbors[cell][i])
				continue;
			if (visited[i])
				continue;
			String newPathStr = path.toString() + letters[i];
			// Follow the word only if it's a prefix of something in the word list
			if (hasher.containsCode(dictionary, newPathStr)) {
				extendWord(i);
			}
		}

		// Undoing the mark and the letter restores the shared state so sibling branches and the
		// next start cell see a clean path.
		visited[cell] = false;
		path.deleteCharAt(path.length() - 1);
	}

	private boolean[][] buildNeighbors(int boardSize) {
		boolean[][] neighbors = new boolean[boardSize * boardSize][];
		for (int x = 0; x < boardSize; x++)
			for (int y = 0; y < boardSize; y++)
				neighbors[x + y * boardSize] = neighborMask(x, y, boardSize);
		return neighbors;
	}

	public void findWords() {

		foundHashes.clear();

		for (int i = 0; i < cellCount; i++)
			extendWord(i);

		Collections.sort(foundHashes);
	}

	/**
	 * letters must hold at least size * size entries, as the search reads one per cell.
	 */
	public void setGridSize(int size) {
		neighbors = buildNeighbors(size);
		cellCount = size * size;
		path = new StringBuilder(cellCount);
		visited = new boolean[cellCount];
	}
}
