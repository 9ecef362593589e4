/**
 * One player's own part of a multiplayer game, copied in and out of the game on each turn.
 */
public class Player {

	public String name;
	public boolean named;
	public boolean finished;
	public int fiftyCount;
	public int passCount;
	public int lifeCount;
	public int score;
	public int bet;
	public int turnIndex;
	public int nextFiftyScore;
	public int nextLifeScore;
	public int nextPassScore;
	public int bonusLevel;
	public int roundNumber;
	public int easyChance;
	public int averageChance;
	public int roundCorrect;
	public int roundPoints;
	public int roundProgress;
	private final TriviaGame game;

	public Player(TriviaGame game, int index) {
		this.game = game;
		// Numbered from 1 for show: index 0 is "Player 1".
		name = "Player " + (index + 1);
		reset();
	}

	/**
	 * Begins again, as the game's resetPlayerState() does.
	 */
	public void reset() {
		fiftyCount = 3;
		passCount = 3;
		lifeCount = 3;
		score = 0;
		bet = 0;
		turnIndex = 0;
		nextFiftyScore = 250;
		nextLifeScore = 1000;
		nextPassScore = 500;
		// Bonus level, round and chances start from the game's current values, not fixed ones.
		bonusLevel = game.bonusLevel;
		roundNumber = game.roundNumber;
		easyChance = game.easyChance;
		averageChance = game.averageChance;
		roundCorrect = 0;
		roundPoints = 0;
		roundProgress = 0;
		finished = false;
	}
}
