/*
 * Holds one two-player word match as the client sees it: match fields parsed by fromJson, the
 * participant list, and a ServerData board of 25 tiles with the words and tile bitmasks played so
 * far. Most questions about me versus the opponent are answered by comparing
 * participants[0].userId with Utils.getUserId(), so most getters need both participant entries to
 * exist. Scores are counted from tile owners and cached in cachedMyScore and cachedOpponentScore.
 * addLetterSelection and undoLetterSelection then shift those caches as tiles are picked, and
 * resetScores or copyFrom set them back to -1. Turn actions clone serverData, append the word and
 * bitmask, and launch a request from the shared coroutine scope; on failure they put the clone
 * back.
 */
package com.quabetra.letterpress.data

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.game.LetterGenerator
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.DeclineMatch
import com.quabetra.letterpress.server.EndMatchInTurn
import com.quabetra.letterpress.server.ForfeitMatch
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.RemoveMatch
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.server.SubmitTurn
import com.quabetra.letterpress.widget.Letter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Built by fromJson; a plain Game() has a null serverData, and most board methods dereference it
 * with !!, so they need a parsed game.
 */
class Game {
	@JvmField
	var turnCount = 0
	@JvmField
	var serverData: ServerData? = null
	private var matchIdNumber = 0
	private var matchUrl: String? = null
	private var createDate: String? = null
	private var updateDate: String? = null
	/**
	 * Raw status code from the server. isInProgress tests for 5 and isFinished for 2; getScore,
	 * quitGame and isAbandoned also branch on 1, 3 and 4.
	 */
	private var matchStatus = 0
	/**
	 * Index into participants of the seat to move. isMyTurn reads participants at this index, so a
	 * value outside the list throws.
	 */
	private var currentPlayerIndex = 0
	private var letters: String? = null
	private var rowCount = 0
	private var columnCount = 0
	private var matchData: String? = null
	/**
	 * 0 means not yet parsed; getUpdateTimeMillis fills it lazily, and copyFrom zeroes it when it
	 * takes a new updateDate.
	 */
	private var cachedUpdateTime = 0L
	@JvmField
	var matchId: String = ""
	@JvmField
	var groupId: String = ""
	@JvmField
	var participants = ArrayList<Participant>()
	/**
	 * -1 means not computed. myScore and getOpponentScore recount from the board when they see it,
	 * while the selection methods adjust the cached values without touching the tiles.
	 */
	private var cachedMyScore = -1
	private var cachedOpponentScore = -1

	/**
	 * Only reports and does not repair: a negative cache value or a sum above the 25 tiles sends
	 * an analytics event with both values.
	 */
	private fun checkScoreConsistency() {
		if (cachedMyScore < 0 || cachedOpponentScore < 0 || cachedMyScore + cachedOpponentScore > 25) {
			val map = HashMap<String, String>()
			map["tempMyScore"] = cachedMyScore.toString()
			map["tempOppScore"] = cachedOpponentScore.toString()
			QuabetraApp.sendAnalyticsEvent("invalidScores", map)
		}
	}

	/**
	 * Sets bit tile.index for each tile, so tiles with indexes 0, 2 and 24 give 1 + 4 + 16777216 =
	 * 16777221. Duplicates set the same bit once, and an empty list gives 0.
	 */
	private fun tilesToBitmask(tiles: ArrayList<Tile>): Int {
		var bitmask = 0
		for (tile in tiles) {
			bitmask = bitmask or (1 shl tile.index)
		}
		return bitmask
	}

	// An owner of 127 marks a tile that nobody has claimed yet
	private fun allTilesClaimed(): Boolean {
		// Scans every tile. submitTurn calls it after setting the new owners, so a true result
		// means the word just played left no tile at 127, and the match is sent as ended.
		for (tile in serverData!!.tiles) {
			if (tile.getOwner() == 127) {
				return false
			}
		}
		return true
	}

	// Gets the last word the opponent played.
	fun getOpponentLastWord(): PlayedWord {
		return if (participants[0].userId == Utils.getUserId()) {
			getLastWordPlayed(1)
		} else getLastWordPlayed(0)
	}

	/**
	 * Seat 1 may be an empty seat whose name arrives as the text "null", which gives an empty
	 * string. When seat 0 is not me, its name is returned unchecked.
	 */
	fun getOpponentName(): String {
		if (participants[0].userId == Utils.getUserId()) {
			var name = ""
			if ("null" != participants[1].userName) {
				name = participants[1].userName
			}
			return name
		}
		return participants[0].userName
	}

	/**
	 * Computed once through getScore, which may apply the outcome rules, then served from the
	 * cache until resetScores or copyFrom sets it back to -1.
	 */
	fun getOpponentScore(): Int {
		if (cachedOpponentScore == -1) {
			cachedOpponentScore =
				(if (participants[0].userId == Utils.getUserId()) getScore(1) else getScore(0))
		}
		return cachedOpponentScore
	}

	/**
	 * Same empty-seat rule as getOpponentName: a userId of "null" yields "", which
	 * isChatUnavailable reads as no opponent.
	 */
	fun getOpponentId(): String {
		if (participants[0].userId == Utils.getUserId()) {
			var id = ""
			if ("null" != participants[1].userId) {
				id = participants[1].userId
			}
			return id
		}
		return participants[0].userId
	}

	/**
	 * An index outside usedWords throws IndexOutOfBoundsException; only a missing serverData gives
	 * the empty string.
	 */
	fun getWord(index: Int): String {
		return if (serverData != null) {
			serverData!!.usedWords[index]
		} else ""
	}

	fun getWordCount(): Int {
		return if (serverData != null) {
			serverData!!.usedWords.size
		} else 0
	}

	/**
	 * Colours by identity, not by seat: whichever index holds my userId gets the theme highlight
	 * colour.
	 */
	fun getPlayerColor(index: Int): Int {
		return if (participants[index].userId == Utils.getUserId()) {
			ThemeHelper.highlightColor
		} else {
			ThemeHelper.secondaryColor
		}
	}

	/**
	 * In status 5 or 2, outcomes override the board: a participant who abandoned or has outcome 1
	 * scores 0, and one whose opponent did so scores 25. Otherwise the score is the count of tiles
	 * owned by index; with 12 tiles owned by seat 0, 10 by seat 1 and 3 at 127, getScore(0) is 12.
	 */
	fun getScore(index: Int): Int {
		if (matchStatus == 5 || matchStatus == 2) {
			val participant: Participant = participants[index]
			// Checked before the other participant, so if both seats abandoned each scores 0.
			if (participant.abandonedMatch) {
				return 0
			}
			if (participant.matchOutcome.toInt() == 1) {
				return 0
			}
			val otherIndex = if (index == 0) 1 else 0
			val other: Participant = participants[otherIndex]
			if (other.abandonedMatch) {
				return 25
			}
			if (other.matchOutcome.toInt() == 1) {
				return 25
			}
		}
		var score = 0
		for (tile in serverData!!.tiles) {
			if (tile.getOwner() == index) {
				score++
			}
		}
		return score
	}

	/**
	 * Encodes the current selection with the same bit layout as the usedTiles entries that
	 * submitTurn appends.
	 */
	fun getSelectedTilesBitmask(): Int {
		val array = ArrayList<Tile>()
		for (tile in serverData!!.tiles) {
			if (tile.isSelected) {
				array.add(tile)
			}
		}
		return tilesToBitmask(array)
	}

	/**
	 * Appends tiles for bits 0 to 24 in index order, whatever order they were picked in; higher
	 * bits are ignored and existing list entries stay. Bit i maps to list position i, so the round
	 * trip with tilesToBitmask holds only while tiles[i].index equals i.
	 */
	fun addTilesFromBitmask(bitmask: Int, tiles: ArrayList<Tile>) {
		for (i in 0..24) {
			if ((1 shl i) and bitmask != 0) {
				tiles.add(serverData!!.tiles[i])
			}
		}
	}

	/**
	 * Empty string when there is no board; otherwise the lookup is ServerData's.
	 */
	fun getWordPlayed(str: String?): String {
		return if (serverData != null) {
			serverData!!.getWordPlayed(str)
		} else ""
	}

	fun getMyLastWord(): PlayedWord {
		// Mirror of getOpponentLastWord: seat 0 if participants[0] is me, else seat 1.
		return if (participants[0].userId == Utils.getUserId()) {
			getLastWordPlayed(0)
		} else getLastWordPlayed(1)
	}

	fun isOpponentDeclined(): Boolean {
		return if (matchStatus != 5) {
			false
		} else if (participants[0].userId == Utils.getUserId()) {
			participants[1].abandonedMatch
		} else {
			participants[1].userId == Utils.getUserId() && participants[0].abandonedMatch
		}
	}

	// The following few routines are used to determine the state of the game
	fun isInProgress(): Boolean {
		return matchStatus == 5
	}

	fun isFinished(): Boolean {
		// Status 2 is finished outright. Status 5 also counts while the move is not mine and the
		// opponent has not declined: status 5 with my move gives false, status 5 on the opponent's
		// move with no abandon flag gives true.
		return if (matchStatus == 5 && !isMyTurn() && !isOpponentDeclined()) {
			true
		} else matchStatus == 2
	}

	fun canSubmitTurn(): Boolean {
		// All four must hold: seat 1 to move, turnCount 1, that seat is me, and isFinished false.
		// isPending and canDecline answer with this test.
		return (currentPlayerIndex == 1
				&& turnCount == 1
				&& Utils.getUserId() == participants[currentPlayerIndex].userId
				&& !isFinished())
	}

	fun isValidWord(str: String?): Boolean {
		// A true result comes from ServerData.hasUsedWordPrefix, so callers read it as already
		// played; a missing board gives false.
		return if (serverData != null) {
			serverData!!.hasUsedWordPrefix(str)
		} else false
	}

	fun isMyTurn(): Boolean {
		// No status check, so it can be true on a finished match; a currentPlayerIndex outside the
		// list throws.
		return Utils.getUserId() == participants[currentPlayerIndex].userId
	}

	fun opponentUsesBadWords(): Boolean {
		return if (Utils.getUserId() == participants[0].userId) {
			participants[1].useBadWords
		} else {
			participants[0].useBadWords
		}
	}

	fun opponentBlocksChat(): Boolean {
		// Same seat choice as opponentUsesBadWords, for the chat-block flag.
		return if (Utils.getUserId() == participants[0].userId) {
			participants[1].blockChat
		} else {
			participants[0].blockChat
		}
	}

	/**
	 * Mutates serverData before the request and sends it as the new state with an empty word. On
	 * failure the whole object is swapped back to the clone taken first; on success the appended
	 * entries stay. Scores come from the caches, so they include any selection adjustments still
	 * held there.
	 */
	fun passTurn(listener: SimpleHttpListener?) {
		// Save the original data in case we need to go back
		val data = serverData!!.clone()

		// Pass the turn by adding an empty word to the server data
		serverData!!.usedWords.add("")
		// Mask 0 keeps usedTiles the same length as usedWords, which getLastWordPlayed relies on
		// when it reads both lists by one index.
		serverData!!.usedTiles.add(0)
		val score = myScore
		val opponentScore = getOpponentScore()
		// The request runs inside a coroutine on Dispatchers.Default, so passTurn returns before
		// it completes.
		scope.launch {
			SubmitTurn(matchId,
				"",
				serverData!!.toJSONString(),
				score,
				opponentScore,
				object : SimpleHttpListener() {
					override fun onRequestFinished(request: ServerBase, completionCode: Int) {
						if (request.failed) {
							QuabetraApp.sendAnalyticsEvent("errorTurnSubmit", null)
							// Replaces the reference, not the contents, so an object still holding
							// the old ServerData keeps the unsent entries.
							serverData = data
						} else {
							QuabetraApp.sendAnalyticsEvent("gameTurn", null)
						}
						listener?.onRequestFinished(request, completionCode)
					}
				}
			).run()
		}
	}

	fun quitGame() {
		// Chooses the exit by status. In 2 or 5 the match is only removed; in 1 it is ended 0-0
		// during my move and then removed, or forfeited with removal on the opponent's move; in 3
		// or 4 it is forfeited with removal. Other statuses do nothing, and no caller hears the
		// result.
		when (matchStatus) {
			2, 5 -> {
				scope.launch {
					RemoveMatch(
						matchId,
						null
					).run()
				}
			}
			1 -> {
				if (isMyTurn()) {
					scope.launch {
						EndMatchInTurn(matchId,
							"",
							serverData!!.toJSONString(),
							0,
							0,
							if (myIndex == 0) 1 else 0,
							if (myIndex == 0) 0 else 1,
							object : SimpleHttpListener() {
								override fun onRequestFinished(request: ServerBase, completionCode: Int) {
									if (!request.failed) {
										// The cast holds because this listener is attached to
										// EndMatchInTurn; the returned game replaces the cached
										// copy before removal is launched.
										val game = (request as EndMatchInTurn).game
										GameCache.getInstance().replaceGame(game)
										scope.launch {
											RemoveMatch(
												matchId,
												null
											).run()
										}
									}
								}
							}
						).run()
					}

				} else {
					forfeit(true, null)
				}
			}
			4, 3 -> forfeit(
				true,
				null
			)
		}
	}

	/**
	 * Reverses addLetterSelection for one tile: protected tiles change nothing, a tile already
	 * owned by my seat changes nothing, an opponent's tile moves one point back from me to them,
	 * and an unclaimed tile takes one point off me. The caches are not filled first here.
	 */
	fun undoLetterSelection(letter: Letter) {
		if (letter.tile.isProtectedTile) {
			return
		}

		val tilePlayerIndex: Int
		// Resolves to my seat either way: the current seat when the move is mine, otherwise the
		// other seat. With seat 0 to move and me in seat 1, this gives 1.
		tilePlayerIndex = if (!isMyTurn()) {
			if (currentPlayerIndex == 0) 1 else 0
		} else {
			currentPlayerIndex
		}

		if (letter.tile.getOwner() != tilePlayerIndex) {
			if (letter.tile.getOwner() != 127) {
				cachedMyScore--
				cachedOpponentScore++
			} else {
				cachedMyScore--
			}
		}
		checkScoreConsistency()
	}

	fun resetScores() {
		// Both caches go to -1, so the next myScore or getOpponentScore call recounts from the
		// board.
		cachedOpponentScore = -1
		cachedMyScore = cachedOpponentScore
	}

	fun hasSeenGameEnd(): Boolean {
		// Reads my seat's flag, taking seat 1 whenever seat 0 is not me.
		return (if (Utils.getUserId() == participants[0].userId) participants[0] else participants[1]).sawGameEnd
	}

	fun setCurrentPlayerIndex(index: Int) {
		currentPlayerIndex = index
	}

	fun setLetters(str: String?) {
		letters = str
	}

	fun setMatchStatus(index: Int) {
		matchStatus = index
	}

	fun submitTurn(selectedLetters: ArrayList<Letter>, listener: SimpleHttpListener?) {
		// Save the original data in case we need to go back
		val data = serverData!!.clone()
		val playedTiles = ArrayList<Tile>()
		val sb = StringBuilder()
		for (letter in selectedLetters) {
			if (!letter.tile.isProtectedTile) {
				// Protected tiles keep their owner but still count in the word and its bitmask.
				letter.tile.setOwner(currentPlayerIndex)
			}
			sb.append(letter.text)
			playedTiles.add(letter.tile)
		}
		// Locale.ROOT keeps the stored word independent of the device locale, such as the Turkish
		// dotless i.
		serverData!!.usedWords.add(sb.toString().lowercase(Locale.ROOT))
		serverData!!.usedTiles.add(tilesToBitmask(playedTiles))

		// Read after the tiles change hands; when the caches are set, these are the cached totals
		// rather than a fresh count.
		val myScore: Int = this.myScore
		val opponentScore: Int = getOpponentScore()

		if (allTilesClaimed()) {
			val gameStatus: Int
			val gameOutcome: Int
			// Equal scores send 4 and 4. Otherwise the test asks whether seat 1 holds the higher
			// score: myScore above opponentScore with me in seat 1, or below with me in seat 0,
			// sends 3 and 2; seat 0 higher sends 2 and 3. Me in seat 0 winning 14-11 sends 2 and
			// 3.
			if (myScore == opponentScore) {
				gameStatus = 4
				gameOutcome = 4
			} else if (if (myScore > opponentScore) participants[0].userId != Utils.getUserId() else participants[0].userId == Utils.getUserId()) {
				gameStatus = 3
				gameOutcome = 2
			} else {
				gameStatus = 2
				gameOutcome = 3
			}

			scope.launch {
				EndMatchInTurn(matchId,
					sb.toString(),
					serverData!!.toJSONString(),
					myScore,
					opponentScore,
					gameStatus,
					gameOutcome,
					object : SimpleHttpListener() {
						// Supplies each tile's letter for the failure log, which joins the played
						// tiles with commas.
						private fun getTileText(tile: Tile): CharSequence = tile.letter

						override fun onRequestFinished(request: ServerBase, completionCode: Int) {
							if (request.failed) {
								val map = HashMap<String, String?>()
								map["message"] = request.errorMessage
								map["completionCode"] = completionCode.toString()
								map["userName"] = Utils.getUserName()
								map["userId"] = Utils.getUserId()
								map["word"] = sb.toString()
								map["matchId"] = matchId
								map["tiles"] = playedTiles.joinToString {
									getTileText(it)
								}
								QuabetraApp.logEvent("errorEndMatchInTurn", map)

								// The clone undoes the appended word and bitmask; restoreOwner is
								// called on the same Tile objects that were passed in, whose
								// owners changed before the request.
								serverData = data
								for (tile in playedTiles) {
									tile.restoreOwner()
								}
							} else {
								QuabetraApp.sendAnalyticsEvent("gameEndMatchInTurn", null)

								// Only reset turn variables for successful submissions
								for (tile in playedTiles) {
									tile.clearSavedOwner()
								}
							}
							// The caller hears the result only after local state has been rolled
							// back or committed.
							listener?.onRequestFinished(request, completionCode)
						}
					}
				).run()
			}
		} else {
			// Same handling as the end-of-match branch, apart from the request and the logged
			// event names.
			scope.launch {
				SubmitTurn(matchId,
					sb.toString(),
					serverData!!.toJSONString(),
					myScore,
					opponentScore,
					object : SimpleHttpListener() {
						private fun getTileText(tile: Tile): CharSequence = tile.letter

						override fun onRequestFinished(request: ServerBase, completionCode: Int) {
							if (request.failed) {
								val map = HashMap<String, String?>()
								map["message"] = request.errorMessage
								map["completionCode"] = completionCode.toString()
								map["userName"] = Utils.getUserName()
								map["userId"] = Utils.getUserId()
								map["word"] = sb.toString()
								map["matchId"] = matchId
								map["tiles"] = playedTiles.joinToString { getTileText(it) }
								QuabetraApp.logEvent("errorTurnSubmit", map)

								serverData = data
								for (tile in playedTiles) {
									tile.restoreOwner()
								}
							} else {
								QuabetraApp.sendAnalyticsEvent("gameTurn", null)

								// Only reset turn variables for successful submissions
								for (tile in playedTiles) {
									tile.clearSavedOwner()
								}
							}
							listener?.onRequestFinished(request, completionCode)
						}
					}).run()
			}
		}
	}

	fun copyFrom(game: Game) {
		// Takes the other game's status, seat to move, letters, turn count and participants, then
		// copies its board into the existing ServerData rather than replacing the object. Score
		// and date caches are cleared because their inputs changed. matchId, groupId and the other
		// fromJson fields stay as they were, and this game's serverData must be non-null.
		updateDate = game.updateDate
		cachedUpdateTime = 0L
		matchStatus = game.matchStatus
		currentPlayerIndex = game.currentPlayerIndex
		letters = game.letters
		turnCount = game.turnCount

		cachedMyScore = -1
		cachedOpponentScore = -1

		participants.clear()
		participants.addAll(game.participants)

		serverData!!.copyStateFrom(game.serverData)
	}

	fun addLetterSelection(letter: Letter) {
		// If the user hasn't viewed this game in the game view, calling get score
		// for this game will cache the initial score before we start incrementing
		// the score here.
		if (cachedMyScore == -1 || cachedOpponentScore == -1) {
			myScore
			getOpponentScore()
		}

		// Protected tiles cannot change hands, so the score is left alone; the caches are still
		// filled first.
		if (letter.tile.isProtectedTile) {
			return
		}


		val tilePlayerIndex: Int
		tilePlayerIndex = if (!isMyTurn()) {
			if (currentPlayerIndex == 0) 1 else 0
		} else {
			currentPlayerIndex
		}

		// An opponent-owned tile moves one point to me and one off them; an unclaimed tile only
		// adds to me. At 10-12, picking an opponent tile gives 11-11, then an unclaimed one gives
		// 12-11.
		if (letter.tile.getOwner() != tilePlayerIndex) {
			if (letter.tile.getOwner() != 127) {
				cachedMyScore++
				cachedOpponentScore--
			} else {
				cachedMyScore++
			}
		}

		checkScoreConsistency()
	}

	fun markMyParticipantDone() {
		(if (Utils.getUserId() == participants[0].userId) participants[0] else participants[1]).sawGameEnd =
			true
	}

	fun declineMatch(listener: HttpRequestListener?) {
		// Sends DeclineMatch with true and the opponent id; acceptMatch sends the same request
		// with false.
		scope.launch {
			DeclineMatch(matchId,
				true,
				getOpponentId(),
				listener
			).run()
		}
	}

	fun compareLastWord(game: Game): Int {
		// Compares the full JSON text of both boards, so 0 means the serialized states match.
		// Either board missing returns -1 directly; otherwise the sign follows String.compareTo
		// with this game's text first.
		var a = game.serverData?.toJSONString() ?: return -1
		var b = serverData?.toJSONString() ?: return -1
		return b.compareTo(a)
	}

	fun getLastWord(): String {
		// Empty string both for a missing board and for no moves; a pass also stores an empty
		// word, so an empty result may mean the last move was a pass.
		return if (serverData != null) {
			if (serverData!!.usedWords.size > 0) {
				serverData!!.usedWords[serverData!!.usedWords.size - 1]
			} else {
				""
			}
		} else {
			""
		}
	}

	fun acceptMatch(listener: HttpRequestListener?) {
		scope.launch {
			DeclineMatch(matchId,
				false,
				getOpponentId(),
				listener
			).run()
		}
	}

	fun forfeit(removeMatch: Boolean, listener: SimpleHttpListener?) {
		// Sends my cached score and the opponent's with ForfeitMatch; RemoveMatch follows only on
		// success and only when removeMatch is true. The listener hears the forfeit result either
		// way, never the removal's.
		scope.launch {
			ForfeitMatch(matchId,
				myScore,
				getOpponentScore(),
				object : SimpleHttpListener() {
					override fun onRequestFinished(request: ServerBase, completionCode: Int) {
						if (!request.failed) {
							if (removeMatch) {
								scope.launch {
									RemoveMatch(
										matchId,
										null
									).run()
								}
							}

						}
						listener?.onRequestFinished(request, completionCode)
					}
				}
			).run()
		}
	}

	// Overrides
	override fun toString(): String {
		// Used in fromJson's corrupt-data log; it reads fields directly, so it works before
		// participants or serverData exist.
		return "[ matchId:" + matchId + ", createDate:" + createDate + ", updateDate:" + updateDate + ", matchStats:" + matchStatus + " ]"
	}

	/**
	 * Branches on participant 0's outcome, then on whose turn it is. Scores are shown as the
	 * player's own against the opponent's. Outside the game activity the last word is filled in,
	 * which needs at least one used word.
	 */
	fun getStatusMessage(bGameActivity: Boolean): String {
		// Any other state, or an in-progress game outside the game activity, falls through to the
		// opponent's name.
		if (isFinished() || bGameActivity && isInProgress()) {
			// Any outcome not listed gives an empty string.
			return when (participants[0].matchOutcome.toInt()) {
				0 -> when (participants[1].matchOutcome.toInt()) {
					0 -> getOpponentName()
					1 -> QuabetraApp.getAppContext().getString(R.string.you_resigned)
						.replace("{playername}", getOpponentName())
					else -> ""
				}
				1 -> if (participants[0].userId == Utils.getUserId()) {
					QuabetraApp.getAppContext().getString(R.string.you_resigned)
						.replace("{playername}", getOpponentName())
				} else {
					QuabetraApp.getAppContext().getString(R.string.opponent_resigned)
						.replace("{playername}", getOpponentName())
				}
				2 -> if (participants[0].userId == Utils.getUserId()) {
					val scoreText = StringBuilder()
					scoreText.append(getScore(0))
						.append("-")
						.append(getScore(1))
					// A resignation or abandon by seat 1 takes priority over the win text.
					if (!participants[1].abandonedMatch && participants[1].matchOutcome != "1") {
						if (currentPlayerIndex == 0) {
							if (!bGameActivity) {
								QuabetraApp.getAppContext()
									.getString(R.string.game_won_them)
									.replace("{playername}", getOpponentName())
									.replace("{score}", scoreText.toString())
									.replace("{word}",
										serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
									)
							} else {
								QuabetraApp.getAppContext()
									.getString(R.string.game_won_them)
									.replace("{playername}", getOpponentName())
									.replace("{score}", scoreText.toString())
							}
						} else {
							if (!bGameActivity) {
								QuabetraApp.getAppContext()
									.getString(R.string.game_won_you)
									.replace("{playername}", getOpponentName())
									.replace("{score}", scoreText.toString())
									.replace("{word}",
										serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
									)
							} else {
								QuabetraApp.getAppContext()
									.getString(R.string.game_won_you)
									.replace("{playername}", getOpponentName())
									.replace("{score}", scoreText.toString())
							}
						}
					} else {
						QuabetraApp.getAppContext().getString(R.string.opponent_resigned)
							.replace("{playername}", getOpponentName())
					}
				} else {
					val scoreText = StringBuilder()
					scoreText.append(getScore(1))
						.append("-")
						.append(getScore(0))
					if (currentPlayerIndex == 0) {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					} else {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					}
				}
				3 -> if (participants[0].userId == Utils.getUserId()) {
					val scoreText = StringBuilder()
					scoreText.append(getScore(0))
						.append("-")
						.append(getScore(1))
					if (currentPlayerIndex == 0) {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					} else {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_lost_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					}
				} else {
					val scoreText = StringBuilder()
					scoreText.append(getScore(1))
						.append("-")
						.append(getScore(0))
					// Only seat 1's abandon flag is checked here, not its outcome, before choosing
					// the win text.
					if (participants[1].abandonedMatch) {
						QuabetraApp.getAppContext().getString(R.string.opponent_resigned)
							.replace("{playername}", getOpponentName())
					} else if (currentPlayerIndex == 0) {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_won_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_won_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					} else {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_won_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_won_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					}
				}
				4 -> if (participants[0].userId == Utils.getUserId()) {
					val scoreText = StringBuilder()
					scoreText.append(getScore(0))
						.append("-")
						.append(getScore(1))
					if (currentPlayerIndex == 0) {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					} else {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					}
				} else {
					val scoreText = StringBuilder()
					scoreText.append(getScore(1))
						.append("-")
						.append(getScore(0))
					if (currentPlayerIndex == 0) {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_you)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					} else {
						if (!bGameActivity) {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
								.replace("{word}",
									serverData!!.usedWords[serverData!!.usedWords.size - 1].uppercase(Locale.ROOT)
								)
						} else {
							QuabetraApp.getAppContext()
								.getString(R.string.game_draw_them)
								.replace("{playername}", getOpponentName())
								.replace("{score}", scoreText.toString())
						}
					}
				}
				// Outcomes 10 and 11 depend on neither seats nor scores.
				10 -> QuabetraApp.getAppContext().getString(R.string.game_ended_status)
					.replace("{playername}", getOpponentName())
				11 -> QuabetraApp.getAppContext().getString(R.string.game_expired_status)
					.replace("{playername}", getOpponentName())
				else -> ""
			}
		}

		return getOpponentName()
	}

	val myAvatarUrl: String
		get() = if (participants[0].userId == Utils.getUserId()) {
			participants[0].avatarURL!!
		} else {
			participants[1].avatarURL
		}

	val myIndex: Int
		get() = if (participants[0].userId != Utils.getUserId()) {
			1
		} else 0
	val myScore: Int
		get() {
			// Counted lazily from my seat through getScore, then served from the cache; during a
			// selection the cache holds the adjusted value, not the board count.
			if (cachedMyScore == -1) {
				cachedMyScore = if (participants[0].userId == Utils.getUserId()) {
					getScore(0)
				} else {
					getScore(1)
				}
			}
			return cachedMyScore
		}

	val opponentAvatarUrl: String
		get() = if (participants[0].userId == Utils.getUserId()) {
			participants[1].avatarURL!!
		} else {
			participants[0].avatarURL
		}

	val opponentIndex: Int
		get() = if (participants[0].userId == Utils.getUserId()) {
			1
		} else 0

	fun getUpdateTimeMillis(): Long {
		// Parses updateDate once; a parsed time of exactly 0 ms would be parsed again on each
		// call, since 0 marks the empty cache.
		if (cachedUpdateTime == 0L) {
			cachedUpdateTime = Utils.parseDate(updateDate).time
		}

		return cachedUpdateTime
	}

	fun getCurrentPlayerIndex(): Int {
		return currentPlayerIndex
	}

	// The activity, the list and the cache reach the members above under these names too.
	val isFinished: Boolean
		/**
		 * The JVM name isFinishedValue keeps this getter from clashing with the isFinished()
		 * method's JVM signature.
		 */
		@JvmName("isFinishedValue") get() = isFinished()

	val isInProgress: Boolean
		@JvmName("isInProgressValue") get() = isInProgress()

	val opponentName: String
		@JvmName("opponentNameValue") get() = getOpponentName()

	/**
	 * Same value as turnCount.
	 */
	val moveCount: Int
		get() = turnCount

	/**
	 * The renamed JVM names keep these methods from clashing with the getters generated for the
	 * properties of the same name.
	 */
	@JvmName("myIndexValue")
	fun getMyIndex() = myIndex

	@JvmName("myScoreValue")
	fun getMyScore() = myScore

	@JvmName("opponentIndexValue")
	fun getOpponentIndex() = opponentIndex

	@JvmName("myAvatarUrlValue")
	fun getMyAvatarUrl() = myAvatarUrl

	@JvmName("opponentAvatarUrlValue")
	fun getOpponentAvatarUrl() = opponentAvatarUrl

	/**
	 * The one-line methods from here through resign forward to a method above without adding
	 * logic, so behaviour changes belong in the target.
	 */
	fun getLocalPlayerIndex() = myIndex

	fun getOpponentUserId() = getOpponentId()

	fun opponentAllowsBadWords() = opponentUsesBadWords()

	fun hasSeenFinalBoard() = hasSeenGameEnd()

	// Pending means I am invited: the second player, moving for the first time.
	fun isPending() = canSubmitTurn()

	/**
	 * Same test as isPending, so a game can be declined exactly when isPending is true.
	 */
	fun canDecline() = canSubmitTurn()

	fun isGameOver() = isFinished()

	/**
	 * getScoreText and getDescription return the same text.
	 */
	fun getScoreText(bGameActivity: Boolean) = getStatusMessage(bGameActivity)

	fun getDescription(bGameActivity: Boolean) = getStatusMessage(bGameActivity)

	fun getLastActivityTime() = getUpdateTimeMillis()

	fun getPlayedWordCount() = getWordCount()

	fun getPlayedWord(index: Int) = getWord(index)

	// Already played: the word is a used word or the start of one.
	fun isWordPlayed(str: String?) = isValidWord(str)

	fun getPlayedSourceWord(str: String?) = getWordPlayed(str)

	fun getSelectionState() = getSelectedTilesBitmask()

	fun updateFrom(game: Game) = copyFrom(game)

	fun declineGame(listener: HttpRequestListener?) = declineMatch(listener)

	fun resign(removeMatch: Boolean, listener: SimpleHttpListener?) = forfeit(removeMatch, listener)

	/**
	 * Cancels a game nobody has joined yet: it is forfeited and removed from the list.
	 */
	fun deleteGame(listener: SimpleHttpListener?) = forfeit(true, listener)

	/**
	 * The widget counts the games that wait for my move.
	 */
	fun isActive() = isMyTurn()

	/**
	 * Chat needs an opponent in the match who does not block chat.
	 */
	fun isChatUnavailable() = getOpponentId().isEmpty() || opponentBlocksChat()

	/**
	 * The update date identifies the latest change of the match.
	 */
	fun getLastUpdateId() = updateDate ?: ""

	/**
	 * Clears what an earlier visit left behind: the letter selection and the scores it changed.
	 */
	fun prepare() {
		// Unselects every tile; a missing board skips this step, but the score caches are still
		// cleared.
		serverData?.tiles?.forEach { it.selected = false }
		resetScores()
	}

	/**
	 * Nonzero when the other copy differs in status, whose turn it is or the board.
	 */
	fun compareDetails(game: Game): Int {
		// Checks status, then the seat to move, then the serialized board; the first difference
		// decides the sign, so status 1 here against 2 there gives a negative value.
		if (matchStatus != game.matchStatus) {
			return matchStatus.compareTo(game.matchStatus)
		}
		if (currentPlayerIndex != game.currentPlayerIndex) {
			return currentPlayerIndex.compareTo(game.currentPlayerIndex)
		}
		return compareLastWord(game)
	}

	/**
	 * The opponent let their turn run out: it is their move in a live match and their timeout date
	 * has passed, so I may claim the win.
	 */
	fun isAbandoned(): Boolean {
		// Only status 1 qualifies, and only while it is not my move.
		if (matchStatus != 1 || isMyTurn()) {
			return false
		}
		val timeoutDate = participants[opponentIndex].timeoutDate
		// A missing date arrives as null, empty or the text "null"; all three count as no timeout.
		if (timeoutDate.isNullOrEmpty() || "null" == timeoutDate) {
			return false
		}
		// Compares the parsed timeout with the device clock, so the device's time setting shifts
		// the result.
		return Utils.parseDate(timeoutDate).time < System.currentTimeMillis()
	}

	/**
	 * Runs the request on the calling thread. A new match on a fresh board against the same
	 * opponent; returns it, or null when the request failed.
	 */
	fun requestRematch(): Game? {
		// Fills 25 board positions with LetterGenerator, builds a fresh ServerData from them and
		// posts CreateMatch against getOpponentId().
		val positions = IntArray(25)
		LetterGenerator.generateLetters(positions, 25)
		val data = ServerData(positions)
		val request = CreateMatch(data.letters, data.toJson(), getOpponentId(), SimpleHttpListener())
		request.run()
		// The game returned is the one GameCache.findGame gives for the new matchId; a null
		// matchId gives null.
		return request.matchId?.let { GameCache.getInstance().findGame(it) }
	}

	companion object {
		/**
		 * One scope shared by every Game and not cancelled in this class, so launched requests
		 * outlive the Game that started them.
		 */
		private val scope = CoroutineScope(Dispatchers.Default)

		/**
		 * These private setters let fromJson fill the fields that have no public setter.
		 */
		private fun setColumnCount(game: Game, columnCount: Int) {
			game.columnCount = columnCount
		}

		private fun setCreateDate(game: Game, createDate: String) {
			game.createDate = createDate
		}

		private fun setMatchData(game: Game, matchData: String) {
			game.matchData = matchData
		}

		private fun setMatchIdNumber(game: Game, matchIdNumber: Int) {
			game.matchIdNumber = matchIdNumber
		}

		private fun setMatchUrl(game: Game, matchUrl: String) {
			game.matchUrl = matchUrl
		}

		private fun setRowCount(game: Game, rowCount: Int) {
			game.rowCount = rowCount
		}

		private fun setUpdateDate(game: Game, updateDate: String) {
			game.updateDate = updateDate
		}

		@Throws(JSONException::class)
		fun fromJson(json: JSONObject): Game? {
			val game = Game()
			game.matchId = json.getString("matchId")
			setMatchIdNumber(game, json.getInt("matchIdNumber"))
			setMatchUrl(game, json.getString("matchURL"))
			setCreateDate(game, json.getString("createDate"))
			setUpdateDate(game, json.getString("updateDate"))
			game.setMatchStatus(json.getInt("matchStatus"))
			game.setLetters(json.getString("letters"))
			game.setCurrentPlayerIndex(json.getInt("currentPlayerIndex"))
			setRowCount(game, json.getInt("rowCount"))
			setColumnCount(game, json.getInt("columnCount"))
			game.turnCount = json.getInt("turnCount")
			setMatchData(game, json.getString("matchData"))
			game.groupId = json.getString("groupId")

			val participantsJson = json.getJSONArray("participants")

			for (i in 0 until participantsJson.length()) {
				val participant = Participant(participantsJson.getJSONObject(i))

				game.participants.add(participant)
			}

			return when (val serverDataJson: Any = json.get("serverData")) {
				is JSONObject -> {
					game.serverData = ServerData(serverDataJson)
					game
				}
				else -> {
					Debugging.log("Game",
						"serverData is corrupt, match=$game"
					)
					null
				}
			}
		}
	}

	// Words at even positions belong to the first player, those at odd positions to the second
	private fun getLastWordPlayed(index: Int): PlayedWord {
		// Splitting by position parity means passes count as turns: usedWords [cat, "", dog] gives
		// seat 0 dog and seat 1 an empty word with mask 0.
		val firstPlayerWords = ArrayList<PlayedWord>()
		val secondPlayerWords = ArrayList<PlayedWord>()
		for (i in 0 until serverData!!.usedWords.size) {
			val playedWord = PlayedWord()
			playedWord.word = serverData!!.usedWords[i]
			// usedTiles is read at the same index, so it must be at least as long as usedWords.
			playedWord.tileMask = serverData!!.usedTiles[i]
			if (i % 2 == 0) {
				firstPlayerWords.add(playedWord)
			} else {
				secondPlayerWords.add(playedWord)
			}
		}
		if (index == 0) {
			if (firstPlayerWords.size > 0) {
				return firstPlayerWords[firstPlayerWords.size - 1]
			}
		} else if (secondPlayerWords.size > 0) {
			return secondPlayerWords[secondPlayerWords.size - 1]
		}
		// A seat with no words gets an empty PlayedWord instead of null.
		return PlayedWord()
	}
}
