/*
 * Keeps the process-wide list of matches, shared through a static singleton. Every read or change
 * of the list happens inside a block synchronized on one static lock, and the counting and lookup
 * helpers scan the list in order. replaceGame keeps a match's position when a newer copy arrives,
 * and sortGames reorders the whole list by update time.
 */
package com.quabetra.letterpress.data;

import java.util.ArrayList;
import java.util.Collections;

public class GameCache {
	public static GameCache instance = new GameCache();
	/**
	 * Methods that call each other while holding this lock, such as hasUnfinishedGames calling
	 * countFinishedGames, rely on Java monitors being reentrant.
	 */
	private static final Object lock = new Object();
	private final ArrayList<Game> games = new ArrayList<Game>();

	public static GameCache getInstance() {
		if (instance == null) {
			instance = new GameCache();
		}
		return instance;
	}

	public void addGame(Game game) {
		if (game == null) return;
		synchronized (lock) {
			games.add(game);
		}
	}

	public void clearGames() {
		synchronized (lock) {
			this.games.clear();
		}
	}

	public int getGameCount() {
		synchronized (lock) {
			return games.size();
		}
	}

	public int getCount() {
		return getGameCount();
	}

	public boolean hasMatches() {
		return getGameCount() > 0;
	}

	public Game getGame(int index) {
		synchronized (lock) {
			// Out-of-range indexes give null instead of throwing.
			if (index >= games.size() || index < 0) return null;
			return games.get(index);
		}
	}


	public Game getGame(String matchId) {
		return findGame(matchId);
	}


	/**
	 * Linear scan by matchId; returns the first match, or null if none matches.
	 */
	public Game findGame(String matchId) {
		synchronized (lock) {
			for (Game game: games) {
				if (game.matchId.equals(matchId)) return game;
			}
			return null;
		}
	}


	public int countFinishedGames() {
		int count = 0;
		synchronized (lock) {
			for (Game game: games) {
				if (game.isFinished()) count++;
			}
			return count;
		}
	}

	/**
	 * Counts only games where isActive is true, isFinished is false and canSubmitTurn is false.
	 */
	public int countActiveGames() {
		int count = 0;
		synchronized (lock) {
			for (Game game: games) {
				if (!game.isActive()) continue;
				if (game.isFinished()) continue;
				if (game.canSubmitTurn()) continue;
				count++;
			}
			return count;
		}
	}

	public boolean hasUnfinishedGames() {
		synchronized (lock) {
			return games.size() - countFinishedGames() > 0;
		}
	}



	public void removeFinishedGames() {
		synchronized (lock) {
			ArrayList<Game> finishedGames = new ArrayList<Game>();
			for (Game game: games) {
				if (game.isFinished()) {
					finishedGames.add(game);
				}
			}
			for (Game game: finishedGames) {
				games.remove(game);
			}
		}
	}

	/**
	 * Removes the game from the list, then calls acceptMatch(null) when canSubmitTurn is true and
	 * quitGame otherwise, all while the lock is held.
	 */
	public void removeGame(Game game) {
		synchronized (lock) {
			games.remove(game);

			if (game.canSubmitTurn()) {
				game.acceptMatch(null);
			} else {
				game.quitGame();
			}
		}
	}
	
	public void removeGameById(String matchId) {
		synchronized (lock) {
			Game game = findGame(matchId);
			if (game != null)
				games.remove(game);
		}
	}


	/**
	 * Takes the server's copy of a match in place of the cached one.
	 */
	public void update(Game game) {
		replaceGame(game);
	}


	public void replaceGame(Game game) {
		if (game == null) return;
		synchronized (lock) {
			Game old = findGame(game.matchId);
			if (old != null) {
				// The new copy is inserted at the old one's index before the old one is removed,
				// so the match keeps its place: with the old copy at index 2, it shifts to 3 and
				// is then dropped, leaving the new copy at 2.
				int i = games.indexOf(old);
				games.add(i, game);
				games.remove(old);
			} else {
				games.add(game);
			}
		}
	}

	public void sort() {
		sortGames();
	}

	// Most recently updated games first
	public void sortGames() {
		synchronized (lock) {
			Collections.sort(games, (Game game1, Game game2) -> {
                long left = game1.getUpdateTimeMillis();
                long right = game2.getUpdateTimeMillis();
                // Long.compare with right before left gives descending order and cannot overflow
                // the way subtracting two longs could.
                return Long.compare(right, left);
            });
		}
	}

}
