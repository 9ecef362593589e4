/*
 * Runs a turn-based quiz game on an off-screen canvas. It sizes its layout from the grid size,
 * loads questions into three per-difficulty queues of packed byte arrays, and walks one or several
 * players through a repeating sequence of round types (standard, quickfire, betting). Flow is
 * driven by the integer field state together with the id in props[2] of short-lived sprites:
 * spawnSprite creates a tagged sprite, and onAction dispatches on that id to the next step, while
 * keyPressed, updateState and onSpriteKey react to keys, per-frame ticks and animation events. All
 * drawing goes into screenImage, with setClipArea repainting the background under a region before
 * something is painted over it. During a turn, per-player values live in the fields; startTurn and
 * saveCurrentPlayer copy them from and to Player objects, and saveGame and resumeGame write and
 * read them in one fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class is its own Runnable, used for the loading-message thread, and its own SpriteListener.
 * Sprites whose listener is set to this report back through onAction, onSpriteKey and
 * onSpriteNotify below.
 */
public final class TriviaGame extends GameScreen implements Runnable, SpriteListener {

	/**
	 * Records whether the looping theme has been started, so playRoundSound does not start it
	 * twice. It is cleared wherever the theme is stopped or sounds are reloaded.
	 */
	private boolean soundPlaying;
	/**
	 * Static, so the value outlives a single game object. It is set by the player-count choice and
	 * by resumeGame, and it decides whether the working fields are mirrored into players[].
	 */
	private static boolean multiplayer = false;

	// sound ids
	private static int themeSoundId = -1;
	/**
	 * Each id stays -1 until loadSoundIds assigns it from app.loadSound.
	 */
	private static int jujuSoundId = -1;
	private static int foulSoundId = -1;
	private static int ticSoundId = -1;
	private static int alarmSoundId = -1;
	private static int thwumpSoundId = -1;
	private static int winSoundId = -1;
	private static int clickSoundId = -1;
	private static int bombSoundId = -1;

	// layout constants
	private static int sideMargin;
	/**
	 * X of the leftmost door and of every answer card; centerX is derived from it.
	 */
	private static int leftOffset;
	private static int rowGap;
	private static int rowSpacing;
	/**
	 * Y of the first answer card; each later card sits cellHeight + rowSpacing lower.
	 */
	private static int topY;
	private static int textPadY;
	private static int textPadX;
	/**
	 * Bottom edge of the host sprite, and the lower limit of the area cleared for results and page
	 * changes.
	 */
	private static int bottomY;
	private static int rightX;
	private static int panelWidth;
	private static int panelHeight;
	/**
	 * Top of the message panel; the end of initConstants raises any negative value to 2.
	 */
	private static int messageY;
	private static int cursorOffsetX;
	private static int cursorOffsetY;
	private static int countOffsetX;
	private static int countOffsetY;
	/**
	 * Always equal to panelHeight; showMessage keeps splitting text into pages until the first
	 * page fits within this height.
	 */
	private static int messageHeight;
	private static int centerX;
	/**
	 * Horizontal amplitude of the door shake in animateSprite; the tween covers twice this
	 * distance.
	 */
	private static int shakeAmount;
	private static int chartY;
	private static int chartX;
	private static int chartStyle;
	private static int labelPadding;
	private static int animStep;
	/**
	 * Bottom edge for the results layer: one grid cell above the screen bottom, or three for the
	 * 36 grid.
	 */
	private static int screenBottom;
	/**
	 * Speed used when answer cards slide in; the larger grids override it.
	 */
	private static int slideSpeed;
	/**
	 * Inner padding on all four sides of the message box.
	 */
	private static int boxInset;
	/**
	 * Size of each answer card buffer, and of the banner frame drawn into it.
	 */
	private static int cellWidth;
	private static int cellHeight;
	/**
	 * Public size of each door frame cut from the sprite sheet.
	 */
	public static int doorWidth;
	public static int doorHeight;
	private static int hostWidth;
	private static int hostHeight;
	/**
	 * Position in the sheet of the icon frame given to the message box: two doors across and two
	 * cells down.
	 */
	private static int doorIconX;
	private static int doorIconY;
	private static int iconWidth;
	private static int iconHeight;
	/**
	 * The card frames passed to every NumberDisplay begin three cells down the sheet.
	 */
	private static int iconOffsetX;
	private static int iconOffsetY;
	private static int cardWidth;
	private static int cardHeight;
	private static int boardWidth;
	private static int boardHeight;

	/**
	 * Base points for each difficulty. applyRoundLevels adds 5, 10 or 15 to all four values, so at
	 * level 3 easy becomes 25.
	 */
	private int easyPoints = 10;
	private int averagePoints = 20;
	private int toughPoints = 30;
	/**
	 * Added to roundPoints for each correct quickfire answer.
	 */
	private int bonusPoints = 10;

	// font constants
	private static BitmapFont smallFont;
	private static TextStyle labelStyle;
	private static BitmapFont largeFont;
	private static TextStyle wrapStyle;

	/**
	 * Card background frame, drawn centred in each answer buffer before the text.
	 */
	private SpriteImage topBanner;
	private SpriteImage fiftySprite;
	private SpriteImage passSprite;
	private SpriteImage lifeSprite;
	private SpriteImage timerSprite;
	private TextBox messageBox;
	private SpriteImage hostSprite;
	private SpriteImage hostLabel;
	private SpriteImage background;
	/**
	 * Wraps screenImage so that backSprite shows the whole off-screen canvas.
	 */
	private SpriteImage fullBackground;
	/**
	 * Three parallel arrays over the four answer slots: the image buffer, its Graphics for
	 * drawing, and the SpriteImage the answer sprite shows.
	 */
	private SpriteImage[] cardImages;
	private Graphics[] cardGraphics;
	private Image[] cardBuffers;
	private SpriteImage fiftyCountLabel;
	private SpriteImage passCountLabel;
	private SpriteImage lifeCountLabel;
	private SpriteImage timerLabel;
	private SpriteImage cardSprite;
	private SpriteImage iconSprite;
	/**
	 * Off-screen image that all game drawing goes into, through screenGraphics.
	 */
	private Image screenImage;
	private Graphics screenGraphics;
	/**
	 * Layer-0 sprite that shows screenImage, anchored to the screen bottom.
	 */
	private Sprite backSprite;
	/**
	 * Holds the background picture; setClipArea repaints it under a region to erase what was drawn
	 * there.
	 */
	private Sprite overlaySprite;
	private Sprite messageSprite;
	/**
	 * Each card's id is 256 | slot. onSpriteKey uses it to tell cards from other sprites and to
	 * recover the slot.
	 */
	private Sprite[] answerSprites;
	private Sprite fiftyDoor;
	private Sprite passDoor;
	private Sprite lifeDoor;
	private Sprite timerDoor;
	private Sprite spareLifeDoor;
	private Sprite spareTimerDoor;
	private Sprite hostBox;
	private Sprite hostLabelSprite;
	/**
	 * Flashes beside the message panel when the text was split into more than one page.
	 */
	private Sprite moreIndicator;
	/**
	 * Most recent sprite made by spawnSprite. In state 4, keyPressed removes it to skip the wait,
	 * except when its id is 8.
	 */
	private Sprite delaySprite;
	private Sprite upArrow;
	private Sprite downArrow;
	private SpriteGroup ringGirlLayer;
	/**
	 * A single NumberDisplay reference reused for the player count, the bet and the score tallies;
	 * each new use replaces the old object.
	 */
	private NumberDisplay betSlider;
	/**
	 * Group holding the up and down arrows shown around betSlider.
	 */
	private SpriteGroup betLayer;
	/**
	 * The four door sprites; redrawAll paints each one into screenImage.
	 */
	private Vector spriteList;
	private static int largeGaugeWidth;
	private static int largeGaugeHeight;
	private static int mediumGaugeWidth;
	private static int mediumGaugeHeight;
	private static int smallGaugeWidth;
	private static int smallGaugeHeight;
	private static int tickWidth;
	private static int tickHeight;
	/**
	 * Position that centres the background horizontally and rests it on the screen bottom.
	 */
	private int bgX;
	private int bgY;
	/**
	 * Time of the last bet key press. updateState repeats a held key only after 500 ms have passed
	 * since then.
	 */
	private long lastKeyTime;
	private int fiftyCount;
	private int passCount;
	private int lifeCount;
	private int roundCorrect;
	/**
	 * Countdown for the current quickfire question, reduced once per updateState tick in state 7;
	 * zero outside quickfire.
	 */
	private int quickfireTimer;
	private int pageIndex;
	/**
	 * Slot that holds the right answer after shuffling.
	 */
	private int correctIndex;
	private int chosenIndex;
	/**
	 * Work to run when the current animation ends: 1 finishes the turn, 3 scores the chosen
	 * answer, 7 returns to answering after a 50/50, and 10 shows results.
	 */
	private int pendingAction;
	/**
	 * Number of answer cards still animating; the card that brings it to zero triggers the next
	 * step.
	 */
	private int activeAnswers;
	/**
	 * Starts at the number of non-null answers. A 50/50 needs at least 4 and subtracts 2; a pass
	 * subtracts 4.
	 */
	private int visibleAnswers;
	private int score;
	/**
	 * updateBetDisplay keeps this between 0 and 50, and the key handlers change it in steps of 5.
	 */
	private int bet;
	/**
	 * Points waiting to be tallied for the current round. State 10 moves them into score step by
	 * step; the value is negative after a lost bet.
	 */
	private int roundPoints;
	/**
	 * Copy of roundPoints taken when results start; it fixes the tally step size.
	 */
	private int lastPoints;
	/**
	 * Score before the tally. It is compared with the thresholds below so that each crossing
	 * awards an extra once.
	 */
	private int lastScore;
	/**
	 * Score at which the next extra life is awarded; the 50/50 and pass thresholds below work the
	 * same way, each rising by its starting value when reached.
	 */
	private int nextLifeScore = 1000;
	private int nextFiftyScore = 250;
	private int nextPassScore = 500;
	private String[] pages;
	private String questionText;
	/**
	 * Up to four answer texts; a null slot counts as absent and gets no card.
	 */
	private String[] answers = new String[4];
	/**
	 * Marks the cards that the reveal wipe in state 2, or the slide-out in showOptions, should act
	 * on.
	 */
	private boolean[] answerVisible = new boolean[4];
	/**
	 * False for absent answers and for the two removed by a 50/50; such cards cannot be chosen and
	 * are not slid.
	 */
	private boolean[] answerEnabled = new boolean[4];
	private int animOffset = 0;
	/**
	 * Keeps the loading-message thread looping; stopLoadingThread clears it.
	 */
	private boolean running;
	private Thread gameThread;
	/**
	 * Round types played in turn, indexed by turnIndex. loadResources replaces this with {1, 2, 1,
	 * 3}.
	 */
	private int[] roundSequence = {1, 5, 1, 2, 1, 4, 1, 3};
	private int turnIndex;
	/**
	 * 1 is a standard round, 2 quickfire and 3 a bet round. 6 to 9 mark game over, the difficulty
	 * question, the next player and the play-again question. 4 and 5 do nothing in beginRound.
	 */
	private int roundType;
	/**
	 * Number of correct answers that ends a standard round.
	 */
	private int roundLength = 4;
	private int roundProgress = 0;
	public int roundNumber = 0;
	/**
	 * 0 easy, 1 average, 2 hard; also the index into questionQueues.
	 */
	private int difficulty = 0;
	/**
	 * Weights passed to MainCanvas.chance by announceDifficulty. increaseDifficulty lowers them by
	 * 10 at a time, down to a floor of 10.
	 */
	public int easyChance = 90;
	public int averageChance = 90;
	/**
	 * Starting level 0 to 3, taken from the slot chosen in the difficulty question;
	 * applyRoundLevels raises point values by it.
	 */
	public int bonusLevel;
	/**
	 * Starting timer for each quickfire question: 99 at the start of the round, 10 less after each
	 * correct answer, and never below 20.
	 */
	private int quickfireTime;
	/**
	 * One Vector per difficulty, holding questions packed as byte arrays; a queue is refilled with
	 * 25 when it empties.
	 */
	private Vector[] questionQueues;
	/**
	 * Static flag so that onInit computes the layout only once.
	 */
	private static boolean constantsReady = false;
	private int playerCount;
	private int currentPlayer;
	private Player[] players;
	/**
	 * Screen height captured at construction, used to anchor backSprite.
	 */
	private int height;
	/**
	 * X of the shaking door before the shake, put back when the shake ends.
	 */
	private int lastDoorX;
	/**
	 * Index of the next unasked question in each difficulty's file. It is stored in the "pointers"
	 * record so questions carry on from where they stopped.
	 */
	private int[] questionPointers = new int[3];
	/**
	 * Number of questions in each file, read from the file's first int.
	 */
	private int[] questionCounts = new int[3];
	/**
	 * One clip rectangle reused for every strip of the reveal wipe.
	 */
	private int[] animRect = new int[4];

	/**
	 * Computes the static layout after the base class has initialised, but only on the first call.
	 */
	public final void onInit() {
		super.onInit();
		if (!constantsReady) {
			initConstants();
		}
	}

	/**
	 * Sets every layout constant for the current grid size; sizes other than 8, 18, 24, 36 and 48
	 * use the default block. Many values are taken from GameCanvas.screenWidth and screenHeight,
	 * so those must be known before this runs. The steps after the switch derive shared values and
	 * clamp the panel to the screen.
	 */
	public static void initConstants() {
		System.out.println("Init TriviaGame Constants With Grid Size:" + GameScreen.gridSize);
		constantsReady = true;
		screenBottom = GameCanvas.screenHeight - GameScreen.gridSize;
		slideSpeed = 10;
		boxInset = 2;
		// Fill and outline colours for RectRegion, the type that getDirtyRegion returns.
		RectRegion.fillColor = new int[]{49, 49, 33};
		RectRegion.outlineColor = new int[]{85, 20, 20};
		switch (GameScreen.gridSize) {

			case 8: {
				cellWidth = 116;
				cellHeight = 11;
				doorWidth = 26;
				doorHeight = 11;
				hostWidth = 4 * GameScreen.gridSize;
				hostHeight = 4 * GameScreen.gridSize;
				doorIconX = 2 * doorWidth;
				doorIconY = 2 * cellHeight;
				iconWidth = 13;
				iconHeight = 11;
				iconOffsetX = 0;
				iconOffsetY = 3 * cellHeight;
				cardWidth = 11;
				cardHeight = 13;
				sideMargin = 2;
				leftOffset = 6 + GameScreen.edgeOffset;
				rowGap = 4;
				rowSpacing = 1;
				topY = GameCanvas.screenHeight - 62;
				bottomY = GameCanvas.screenHeight - 64;
				rightX = GameCanvas.screenWidth - hostWidth + GameScreen.edgeOffset;
				// On wide screens the panel width depends on height: a 128x128 screen gives 118
				// because 128 > 120 and 128 > 116. Screens 120 or narrower get 110.
				panelWidth = GameCanvas.screenWidth > 120 ? (GameCanvas.screenHeight > 116 ? 118 : 100) : 110;
				// At a height of 142 or more the panel starts 138 above the bottom. Otherwise it
				// starts at height minus min(128, height): 0 for a height of 128, 2 for 130.
				messageY = (GameCanvas.screenHeight >= 142) ? (GameCanvas.screenHeight - 138)
						: GameCanvas.screenHeight - Math.min(128, GameCanvas.screenHeight);
				panelHeight = GameCanvas.screenHeight >= 142 ? 41 : 31;
				labelPadding = 1;
				textPadY = 3;
				textPadX = 3;
				countOffsetY = 3;
				countOffsetX = 13;
				shakeAmount = 1;
				animStep = 1;
				largeGaugeWidth = 64;
				largeGaugeHeight = 59;
				mediumGaugeWidth = 44;
				mediumGaugeHeight = 39;
				smallGaugeWidth = 28;
				smallGaugeHeight = 23;
				tickWidth = 6;
				tickHeight = 3;
				boardWidth = 64;
				boardHeight = 16;
				chartY = 58;
				chartX = 12;
				chartStyle = 0;
				break;
			}

			case 18: {
				cellWidth = 220;
				cellHeight = 23;
				doorWidth = 52;
				doorHeight = 23;
				hostWidth = 4 * GameScreen.gridSize;
				hostHeight = 4 * GameScreen.gridSize;
				doorIconX = 2 * doorWidth;
				doorIconY = 2 * cellHeight;
				iconWidth = 26;
				iconHeight = 23;
				iconOffsetX = 0;
				iconOffsetY = 3 * cellHeight;
				cardWidth = 24;
				cardHeight = 33;
				sideMargin = 4;
				leftOffset = 10 + GameScreen.edgeOffset;
				rowGap = 4;
				rowSpacing = 4;
				topY = GameCanvas.screenHeight - 137;
				bottomY = GameCanvas.screenHeight - 147;
				rightX = GameCanvas.screenWidth - hostWidth - GameScreen.edgeOffset;
				panelWidth = 218;
				panelHeight = GameCanvas.screenHeight > 260 ? 82 : 57;
				messageY = GameCanvas.screenHeight > 260 ? GameCanvas.screenHeight - 292 : 0;
				labelPadding = 4;
				textPadY = 6;
				textPadX = 9;
				countOffsetY = 6;
				countOffsetX = 27;
				shakeAmount = 3;
				animStep = 2;
				largeGaugeWidth = 120 + GameScreen.edgeOffset;
				largeGaugeHeight = 141;
				mediumGaugeWidth = 80;
				mediumGaugeHeight = 70;
				smallGaugeWidth = 51;
				smallGaugeHeight = 40;
				tickWidth = 9;
				tickHeight = 4;
				boardWidth = 141;
				boardHeight = 32;
				chartX = 26;
				chartY = 114;
				chartStyle = 0;
				break;
			}

			case 24: {
				cellWidth = 304;
				cellHeight = 36;
				doorWidth = 72;
				doorHeight = 36;
				hostWidth = 4 * GameScreen.gridSize;
				hostHeight = 4 * GameScreen.gridSize;
				doorIconX = 2 * doorWidth;
				doorIconY = 2 * cellHeight;
				iconWidth = 36;
				iconHeight = 36;
				iconOffsetX = 0;
				iconOffsetY = 3 * cellHeight;
				cardWidth = 32;
				cardHeight = 44;
				sideMargin = 4;
				// Centres the cards; a 320-wide screen gives (320 - 304) / 2 = 8.
				leftOffset = (GameCanvas.screenWidth - cellWidth) / 2;
				rowGap = 6;
				rowSpacing = 4;
				topY = GameCanvas.screenHeight - 208;
				bottomY = GameCanvas.screenHeight - 224;
				rightX = GameCanvas.screenWidth - hostWidth;
				panelWidth = GameCanvas.screenWidth >= 352 ? 340 : 312;
				panelHeight = 95;
				messageY = GameCanvas.screenHeight - 410;
				labelPadding = 4;
				textPadY = 10;
				textPadX = 6;
				countOffsetY = 10;
				countOffsetX = 36;
				shakeAmount = 2;
				animStep = 2;
				largeGaugeWidth = 178;
				largeGaugeHeight = 200;
				mediumGaugeWidth = 132;
				mediumGaugeHeight = 114;
				smallGaugeWidth = 82;
				smallGaugeHeight = 66;
				tickWidth = 14;
				tickHeight = 6;
				boardWidth = 242;
				boardHeight = 48;
				chartY = 148;
				chartX = 20;
				chartStyle = 2;
				slideSpeed = 14;
				boxInset = 4;
				break;
			}

			case 36: {
				cellWidth = 440;
				cellHeight = 46;
				doorWidth = 104;
				doorHeight = 46;
				hostWidth = 4 * GameScreen.gridSize;
				hostHeight = 4 * GameScreen.gridSize;
				doorIconX = 2 * doorWidth;
				doorIconY = 2 * cellHeight;
				iconWidth = 52;
				iconHeight = 46;
				iconOffsetX = 0;
				iconOffsetY = 3 * cellHeight;
				cardWidth = 48;
				cardHeight = 66;
				sideMargin = 8;
				leftOffset = 20 + GameScreen.edgeOffset;
				rowGap = 8;
				rowSpacing = 8;
				topY = GameCanvas.screenHeight - 381;
				bottomY = GameCanvas.screenHeight - 401;
				rightX = GameCanvas.screenWidth - hostWidth - GameScreen.edgeOffset;
				// Overrides the earlier screenBottom so that three grid cells stay free below the
				// results layer.
				screenBottom = GameCanvas.screenHeight - GameScreen.gridSize * 3;
				panelWidth = 436;
				panelHeight = 128;
				messageY = 8;
				labelPadding = 8;
				textPadY = 12;
				textPadX = 18;
				countOffsetY = 6;
				countOffsetX = 54;
				shakeAmount = 6;
				animStep = 4;
				largeGaugeWidth = 240 + GameScreen.edgeOffset;
				largeGaugeHeight = 282;
				mediumGaugeWidth = 160;
				mediumGaugeHeight = 140;
				smallGaugeWidth = 102;
				smallGaugeHeight = 80;
				tickWidth = 18;
				tickHeight = 8;
				boardWidth = 282;
				boardHeight = 64;
				chartX = 52;
				chartY = 228;
				chartStyle = 0;
				slideSpeed = 18;
				boxInset = 8;
				break;
			}

			case 48: {
				cellWidth = 608;
				cellHeight = 72;
				doorWidth = 144;
				doorHeight = 72;
				hostWidth = 4 * GameScreen.gridSize;
				hostHeight = 4 * GameScreen.gridSize;
				doorIconX = 2 * doorWidth;
				doorIconY = 2 * cellHeight;
				iconWidth = 72;
				iconHeight = 72;
				iconOffsetX = 0;
				iconOffsetY = 3 * cellHeight;
				cardWidth = 64;
				cardHeight = 88;
				sideMargin = 8;
				leftOffset = (GameCanvas.screenWidth - cellWidth) / 2;
				rowGap = 12;
				rowSpacing = 8;
				topY = GameCanvas.screenHeight - 416;
				bottomY = GameCanvas.screenHeight - 448;
				rightX = GameCanvas.screenWidth - hostWidth;
				panelWidth = GameCanvas.screenWidth - 48;
				panelHeight = 270;
				messageY = GameCanvas.screenHeight - 900;
				labelPadding = 8;
				textPadY = 20;
				textPadX = 12;
				countOffsetY = 20;
				countOffsetX = 72;
				shakeAmount = 4;
				animStep = 4;
				largeGaugeWidth = 356;
				largeGaugeHeight = 400;
				mediumGaugeWidth = 264;
				mediumGaugeHeight = 228;
				smallGaugeWidth = 164;
				smallGaugeHeight = 132;
				tickWidth = 28;
				tickHeight = 12;
				boardWidth = 484;
				boardHeight = 96;
				chartY = 296;
				chartX = 40;
				chartStyle = 4;
				slideSpeed = 14;
				boxInset = 8;
				break;
			}

			default: {
				cellWidth = 152;
				cellHeight = 18;
				doorWidth = 36;
				doorHeight = 18;
				hostWidth = 4 * GameScreen.gridSize;
				hostHeight = 4 * GameScreen.gridSize;
				doorIconX = 2 * doorWidth;
				doorIconY = 2 * cellHeight;
				iconWidth = 18;
				iconHeight = 18;
				iconOffsetX = 0;
				iconOffsetY = 3 * cellHeight;
				cardWidth = 16;
				cardHeight = 22;
				sideMargin = 2;
				leftOffset = 12 + GameScreen.edgeOffset;
				rowGap = 3;
				rowSpacing = 2;
				topY = GameCanvas.screenHeight - 104;
				bottomY = GameCanvas.screenHeight - 112;
				rightX = GameCanvas.screenWidth - hostWidth - GameScreen.edgeOffset;
				panelWidth = 160;
				panelHeight = 48;
				messageY = GameCanvas.screenHeight - 204;
				labelPadding = 3;
				textPadY = 5;
				textPadX = 3;
				countOffsetY = 5;
				countOffsetX = 18;
				shakeAmount = 1;
				animStep = 1;
				largeGaugeWidth = 89 + GameScreen.edgeOffset;
				largeGaugeHeight = 100;
				mediumGaugeWidth = 66;
				mediumGaugeHeight = 57;
				smallGaugeWidth = 41;
				smallGaugeHeight = 33;
				tickWidth = 7;
				tickHeight = 3;
				boardWidth = 122;
				boardHeight = 24;
				chartY = 78;
				chartX = 13;
				chartStyle = 1;
				break;
			}
		}
		// The panel height also serves as the page-fit limit in showMessage.
		messageHeight = panelHeight;
		// Horizontal centre of a card. Answer sprites are placed here before each slide, and
		// slide-in tweens target it.
		centerX = leftOffset + (cellWidth / 2);
		cursorOffsetX = GameScreen.gridSize / 2;
		cursorOffsetY = GameScreen.gridSize / 2;
		// Formulas relative to the screen can go negative; a height of 300 on the 24 grid gives
		// 300 - 410 = -110, which is raised to 2.
		if (messageY < 0) {
			messageY = 2;
		}
		// Keeps panel width plus the cursor margin within 4 pixels of the screen width. For
		// example, width 176 with grid 12 (the default block): cursorOffsetX is 6, and 160 + 6 >
		// 172, so panelWidth becomes 166.
		if (panelWidth + cursorOffsetX > GameCanvas.screenWidth - 4) {
			panelWidth = GameCanvas.screenWidth - 4 - cursorOffsetX;
		}
	}

	/**
	 * Returns 0 while state is -1. In multiplayer it returns the score stored on the current
	 * Player, which only changes when saveCurrentPlayer runs; otherwise it returns the working
	 * score.
	 */
	public final int getScore() {
		if (state == -1) {
			System.out.println("State is =1");
			return 0;
		}
		if (multiplayer) {
			System.out.println("getScore() returning " + players[currentPlayer].score);
			return players[currentPlayer].score;
		}
		return score;
	}

	/**
	 * Body of the loading thread. It alternates two messages a second apart and flushes the screen
	 * each time, checking running before every step, so it stops within about a second of
	 * stopLoadingThread. Any exception, including an interrupt, ends the loop without a message.
	 */
	public final void run() {
		try {
			while (running) {
				if (running) {
					showMessage("loading questions");
				}
				if (running) {
					((MainCanvas) app).flushScreen();
				}
				if (running) {
					Thread.sleep(1000L);
				}
				if (running) {
					showMessage("won't be a minute");
				}
				if (running) {
					((MainCanvas) app).flushScreen();
				}
				if (running) {
					Thread.sleep(1000L);
				}
			}
		} catch (Exception e) {
		}
	}

	public TriviaGame(GameCanvas canvas) {
		super(canvas);
		height = GameCanvas.screenHeight;
	}

	/**
	 * Creates a new sprite tagged with id and enters state 4. Only a non-zero delay gives the
	 * sprite a wait and adds it to the screen. The sprite's listener is this class, which receives
	 * the id later.
	 */
	private void spawnSprite(final short delay, final short id) {
		this.delaySprite = new Sprite();
		this.delaySprite.props[2] = id;
		if (delay != 0) {
			this.delaySprite.setDelay(delay);
			addSprite(this.delaySprite);
		}
		this.delaySprite.listener = this;
		state = 4;
	}

	/**
	 * Shakes a door that cannot be used.
	 */
	private final void animateSprite(final Sprite door) {
		// Stores the resting x so onSpriteNotify can put the door back exactly.
		lastDoorX = door.pos[0];
		setClipArea(door.getBounds());
		door.show();
		door.listener = this;
		// The tween's limits lie shakeAmount either side of lastDoorX; with shakeAmount 1, x
		// swings between lastDoorX - 1 and lastDoorX + 1.
		Animation shake = new Tween(door, 15);
		shake.set(3, shakeAmount << 1);
		shake.set(1, lastDoorX - shakeAmount);
		shake.set(0, lastDoorX + shakeAmount);
		door.setAnimator(shake);
		// State 8 has no branch in keyPressed, so keys do nothing until the shake reports back and
		// onSpriteNotify restores state 7.
		state = 8;
		door.setAttribute(24, (byte) 8);
	}

	/**
	 * Frees the current background, loads the named image in its place, and repaints it at bgX,
	 * bgY into screenImage. If loading throws, the exception is printed and the old SpriteImage
	 * object remains.
	 */
	private void loadBackground(final String bgName) {
		background.clear();
		try {
			background = new SpriteImage(MainCanvas.createImage(bgName));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		overlaySprite = new Sprite(background);
		overlaySprite.setX(bgX);
		overlaySprite.setY(bgY);
		overlaySprite.paint(0, 0, screenGraphics);
	}

	/**
	 * Builds every image, sprite and the message box. The order matters: text styles come before
	 * the labels and cards, each door is placed right of the previous one, and overlaySprite must
	 * exist before setClipArea or redrawAll paint it.
	 */
	private void loadResources() {
		setViewport(null);
		// Replaces the eight-entry initial sequence with four round types.
		roundSequence = new int[]{1, 2, 1, 3};
		try {
			// Restores each difficulty's question position from the "pointers" record. Any read
			// failure is ignored and the pointers keep their current values.
			DataInputStream in = GameCanvas.openRecord("pointers");
			for (int i = 0; i < 3; i++) {
				questionPointers[i] = in.readInt();
			}
			in.close();
		}
		catch (Exception e) {
		}
		try {
			String fontPath = "/04b038px.gfnt";
			if ("/04b038px.gfnt".equals("")) {
				switch (GameScreen.gridSize) {
					case 8:
						fontPath = "/04b038px.gfnt";
						break;
					case 12:
						fontPath = "/TeachersPetBold8px.gfnt";
						break;
					case 18:
						fontPath = "/MaxxiBold20px.gfnt";
						break;
					case 24:
						fontPath = "/MaxxiBold20px.gfnt";
						break;
					case 36:
						fontPath = "/Gothic821_32px.gfnt";
						break;
					default:
						fontPath = "/Gothic821_52px.gfnt";
						break;
				}
			}
			// One font object serves as both small and large font. If loading fails, smallFont
			// becomes null and largeFont keeps whatever value it had.
			smallFont = largeFont = new BitmapFont(fontPath);
		}
		catch (IOException error) {
			smallFont = null;
			error.printStackTrace();
		}
		// Message text wraps at panelWidth; answer text wraps at cellWidth.
		labelStyle = new TextStyle(-1, labelPadding, 34, panelWidth);
		wrapStyle = new TextStyle(-1, 3, 0, cellWidth);
		screenImage = MainCanvas.createBlankImage(GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
		screenGraphics = screenImage.getGraphics();
		// Fills the whole screen image with green before the background is painted; the large
		// rectangle is clipped to the image.
		screenGraphics.setColor(0, 255, 0);
		screenGraphics.fillRect(0, 0, 32767, 32767);
		// Builds one card buffer per answer slot, then a Graphics for drawing into it, then the
		// SpriteImage that shows it.
		this.cardBuffers = new Image[4];
		for (int index = 0; index < 4; index++) {
			this.cardBuffers[index] = MainCanvas.createBlankImage(cellWidth, cellHeight, 0);
		}
		this.cardGraphics = new Graphics[4];
		for (int index = 0; index < 4; index++) {
			this.cardGraphics[index] = this.cardBuffers[index].getGraphics();
		}
		this.cardImages = new SpriteImage[4];
		for (int index = 0; index < 4; index++) {
			this.cardImages[index] = new SpriteImage(this.cardBuffers[index]);
		}
		Image resources = null;
		try {
			resources = MainCanvas.createImage("trivia.png");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.topBanner = new SpriteImage(resources, 0, 0,
				cellWidth, cellHeight, 2, 16, Integer.MAX_VALUE);
		this.topBanner.stopAnimation();
		// Door frames come from the rows below the banner: 50/50 and pass from the first row, life
		// and timer from the second.
		this.fiftySprite = new SpriteImage(resources, 0, cellHeight,
				doorWidth, doorHeight, 2);
		this.fiftySprite.setFrameDelay(2);
		this.fiftySprite.stopAnimation();
		this.passSprite = new SpriteImage(resources, doorWidth * 2, cellHeight,
				doorWidth, doorHeight, 2);
		this.passSprite.setFrameDelay(2);
		this.passSprite.stopAnimation();
		this.lifeSprite = new SpriteImage(resources, 0, cellHeight * 2,
				doorWidth, doorHeight, 2);
		this.lifeSprite.setFrameDelay(2);
		this.lifeSprite.stopAnimation();
		this.timerSprite = new SpriteImage(resources, doorWidth * 3,
				cellHeight * 2, doorWidth, doorHeight, 1);
		try {
			final Image hostImg = MainCanvas.createImage("host.png");
			this.hostSprite = new SpriteImage(hostImg, 0, 0,
					hostWidth, hostHeight, 1);
			this.hostLabel = new SpriteImage();
			this.background = new SpriteImage(MainCanvas.createImage("bg.png"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		fullBackground = new SpriteImage(screenImage);
		this.fiftyCountLabel = new SpriteImage(
				new TextLabel(largeFont, wrapStyle, "0", null));
		this.passCountLabel = new SpriteImage(
				new TextLabel(largeFont, wrapStyle, "0", null));
		this.lifeCountLabel = new SpriteImage(
				new TextLabel(largeFont, wrapStyle, "0", null));
		this.timerLabel = new SpriteImage(
				new TextLabel(largeFont, wrapStyle, "0", null));
		this.iconSprite = new SpriteImage(resources, doorIconX, doorIconY,
				iconWidth, iconHeight, 1);
		this.cardSprite = new SpriteImage(resources, 0, iconOffsetY,
				cardWidth, cardHeight, 10, 15, 5);
		// Centres the background and aligns its bottom with the screen bottom; a 200-wide image on
		// a 240-wide screen gives bgX = 20.
		bgX = (GameCanvas.screenWidth - background.getFrameBounds()[2]) / 2;
		bgY = GameCanvas.screenHeight - background.getFrameBounds()[3];
		this.spriteList = new Vector();
		this.backSprite = new Sprite(fullBackground);
		this.backSprite.setBottom(height);
		this.backSprite.setX(0);
		this.backSprite.layer = 0;
		this.backSprite.setId((short) 43);
		this.backSprite.listener = this;
		addSprite(this.backSprite);
		this.overlaySprite = new Sprite(background);
		this.overlaySprite.setX(bgX);
		this.overlaySprite.setY(bgY);
		// Paints the background into screenImage once, so later calls to setClipArea only repaint
		// regions.
		this.overlaySprite.paint(0, 0, screenGraphics);
		// Doors are laid out left to right along the bottom with rowGap between them. Each starts
		// hidden and is shown only while it is painted or animated.
		this.fiftyDoor = new Sprite(fiftySprite);
		this.fiftyDoor.setX(leftOffset);
		this.fiftyDoor.setBottom(GameCanvas.screenHeight - sideMargin);
		this.fiftyDoor.layer = 5;
		this.fiftyDoor.setId((short) 4);
		this.fiftyDoor.listener = this;
		addSprite(this.fiftyDoor);
		this.fiftyDoor.hide();
		this.spriteList.addElement(this.fiftyDoor);
		this.passDoor = new Sprite(passSprite);
		this.passDoor.setX(this.fiftyDoor.getRight() + rowGap);
		this.passDoor.setBottom(GameCanvas.screenHeight - sideMargin);
		this.passDoor.layer = 5;
		this.passDoor.setId((short) 5);
		this.passDoor.listener = this;
		addSprite(this.passDoor);
		this.passDoor.hide();
		this.spriteList.addElement(this.passDoor);
		// The life and timer doors get no id or listener, so onSpriteNotify's door-shake branch
		// never sees them.
		this.lifeDoor = new Sprite(lifeSprite);
		this.lifeDoor.setX(this.passDoor.getRight() + rowGap);
		this.lifeDoor.setBottom(GameCanvas.screenHeight - sideMargin);
		this.lifeDoor.layer = 5;
		addSprite(this.lifeDoor);
		this.lifeDoor.hide();
		this.spriteList.addElement(this.lifeDoor);
		this.timerDoor = new Sprite(timerSprite);
		this.timerDoor.setX(this.lifeDoor.getRight() + rowGap);
		this.timerDoor.setBottom(GameCanvas.screenHeight - sideMargin);
		this.timerDoor.layer = 5;
		addSprite(this.timerDoor);
		this.timerDoor.hide();
		this.spriteList.addElement(this.timerDoor);
		// Id 24 is the host, handled in onSpriteKey when its slide ends.
		this.hostBox = new Sprite(hostSprite);
		this.hostBox.setBottom(bottomY);
		this.hostBox.setX(rightX);
		this.hostBox.listener = this;
		this.hostBox.setId((short) 24);
		addSprite(this.hostBox);
		this.hostLabelSprite = new Sprite(hostBox.pos[0], hostBox.pos[1], hostLabel);
		addSprite(hostLabelSprite);
		// A fixed-size panel, panelWidth by messageHeight, with white text on black and a border
		// of 2.
		messageBox = new TextBox(smallFont, labelStyle, " ",
				new int[]{boxInset, boxInset, boxInset, boxInset}, iconSprite, 1, 0 - hostWidth);
		messageBox.marginX = cursorOffsetX;
		messageBox.marginY = cursorOffsetY;
		messageBox.fixedSize = true;
		messageBox.rect[0] = 0;
		messageBox.rect[1] = 0;
		messageBox.rect[2] = panelWidth;
		messageBox.rect[3] = messageHeight;
		messageBox.layout();
		this.messageBox.setTextColor(new int[]{255, 255, 255});
		this.messageBox.setBackgroundColor(new int[]{0, 0, 0});
		this.messageBox.setBorder(2);
		this.messageSprite = new Sprite(new SpriteImage(messageBox));
		this.answerSprites = new Sprite[4];
		int rowY = topY;
		// Stacks the four cards from topY downward. With the default grid they sit at topY, +20,
		// +40 and +60 (cellHeight 18 + rowSpacing 2).
		for (int i = 0; i < 4; i++) {
			this.answerSprites[i] = new Sprite(this.cardImages[i]);
			this.answerSprites[i].setY(rowY);
			this.answerSprites[i].setX(leftOffset);
			this.answerSprites[i].layer = 5;
			this.answerSprites[i].setId((short) (256 | i));
			addSprite(this.answerSprites[i]);
			this.answerSprites[i].hide();
			rowY += cellHeight + rowSpacing;
			// Each card gets its own tween. showOptions and onAction id 8 later set its direction,
			// speed and target before showing it.
			Animation slide = new Tween(this.answerSprites[i], 15);
			slide.set(3, 0);
			slide.set(4, 9);
			slide.set(10220222, 0);
			this.answerSprites[i].setAnimator(slide);
		}
		this.spareLifeDoor = new Sprite(lifeSprite);
		this.spareLifeDoor.setX(0);
		this.spareLifeDoor.setY(0);
		this.spareTimerDoor = new Sprite(timerSprite);
		this.spareTimerDoor.setX(0);
		this.spareTimerDoor.setY(0);
		this.moreIndicator = new Sprite(app.iconSprites[3]);
		addSprite(this.moreIndicator);
		this.moreIndicator.hide();
		// Paints the background and the doors into screenImage so the board shows before any
		// message.
		redrawAll();
	}

	/**
	 * Starts the tally after a round. It stores score and points for later comparison, builds a
	 * layer with a picture and a score display, slides the layer in from the right edge while the
	 * host moves off, and enters state 22. If any step throws, for example a missing image, it
	 * shows a plain message, enters state 10 and adds a fresh score display, so the tally still
	 * runs.
	 */
	private final void showResults() {
		this.lastScore = score;
		this.lastPoints = this.roundPoints;
		try {
			// Erases everything above the host's bottom edge before the layer arrives.
			setClipArea(new int[]{0, 0, GameCanvas.screenWidth, bottomY});
			this.background.clear();
			this.ringGirlLayer = new SpriteGroup();
			Sprite ringGirl = new Sprite(new SpriteImage(MainCanvas.createImage("ringgirl.png")));
			ringGirl.setX(0);
			ringGirl.setY(0);
			this.ringGirlLayer.addSprite(ringGirl);
			this.betSlider = new NumberDisplay(GameCanvas.screenWidth / 2, bottomY
					+ (GameCanvas.screenHeight - bottomY) / 3, 6, cardSprite);
			this.betSlider.setStyle(chartStyle);
			this.betSlider.props[2] = 28;
			this.betSlider.listener = this;
			this.betSlider.setAlign(2);
			// Shows the score before this round's points are added.
			this.betSlider.setValue(score);
			this.betSlider.setY(chartY);
			this.betSlider.setX(chartX);
			this.ringGirlLayer.addSprite(this.betSlider);
			this.ringGirlLayer.setBottom(screenBottom);
			this.ringGirlLayer.setX(GameCanvas.screenWidth);
			// If the layer is too tall for the space, its top is held one grid cell below the
			// screen top.
			if (this.ringGirlLayer.getBounds()[1] < GameScreen.gridSize) {
				this.ringGirlLayer.setY(GameScreen.gridSize);
			}
			// The target x centres the layer; a 240-wide screen and a 180-wide layer give 30.
			Animation slideIn = new Tween(this.ringGirlLayer, 15);
			slideIn.set(1, (GameCanvas.screenWidth - this.ringGirlLayer.getBounds()[2]) / 2);
			slideIn.set(10220222, 0);
			slideIn.set(3, 0);
			slideIn.set(4, 9);
			this.ringGirlLayer.setAnimator(slideIn);
			// Id 25 sends this layer's animation events to the results handling in onSpriteKey.
			this.ringGirlLayer.props[2] = 25;
			this.ringGirlLayer.listener = this;
			addSprite(this.ringGirlLayer);
			Animation hostSlide = new Tween(this.hostBox, 15);
			hostSlide.set(0, GameCanvas.screenWidth + this.hostSprite.getFrameBounds()[2]);
			hostSlide.set(1, this.hostBox.pos[0]);
			hostSlide.set(10220222, 0);
			hostSlide.set(3, GameScreen.gridSize / 2);
			hostSlide.set(4, 9);
			this.hostBox.setAnimator(hostSlide);
			// Only the 18 grid, on screens taller than 320, pins the layer 320 pixels above the
			// bottom.
			switch (GameScreen.gridSize) {
				case 18:
					if (GameCanvas.screenHeight > 320) {
						this.ringGirlLayer.setY(GameCanvas.screenHeight - 320);
					}
					break;
			}
			this.state = 22;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (this.roundPoints > 0) {
				this.showMessage("You scored " + this.roundPoints + " points.");
			}
			else {
				this.showMessage("Better luck next time!");
			}
			this.state = 10;
			this.showScoreBoard();
		}
	}

	/**
	 * Adds a score display in the lower area without the results layer. Id 28 makes onSpriteNotify
	 * stop it flashing.
	 */
	private final void showScoreBoard() {
		this.betSlider = new NumberDisplay(GameCanvas.screenWidth / 2, bottomY
				+ (GameCanvas.screenHeight - bottomY) / 3, 7, cardSprite);
		this.betSlider.setStyle(chartStyle);
		this.betSlider.props[2] = 28;
		this.betSlider.listener = this;
		this.betSlider.setAlign(2);
		this.betSlider.setValue(score);
		addSprite(this.betSlider);
	}

	/**
	 * Clamps bet to 0..50 and hides the arrow that can no longer move it: the up arrow at 50, the
	 * down arrow at 0. The rule that bet may not exceed score is kept by the key handlers, not
	 * here.
	 */
	private final void updateBetDisplay() {
		upArrow.show();
		downArrow.show();
		if (bet < 0) {
			bet = 0;
		}
		if (bet > 50) {
			bet = 50;
		}
		if (bet >= 50) {
			upArrow.hide();
		}
		else if (bet == 0) {
			downArrow.hide();
		}
		betSlider.setValue(bet);
	}

	/**
	 * Saves the current player, then moves round-robin to the next unfinished player. If the
	 * search comes back to the same player, either everyone has finished, which ranks and prints
	 * the scores and then asks about another game, or only this player is left and continues
	 * without a handover message.
	 */
	private final void nextPlayer() {
		saveCurrentPlayer();
		int startPlayer = currentPlayer;
		// With 3 players, current 0 and player 1 finished, the loop visits 1 and stops at 2.
		do {
			currentPlayer = (currentPlayer + 1) % playerCount;
		}
		while (currentPlayer != startPlayer && players[currentPlayer].finished);
		if (currentPlayer == startPlayer) {
			// all players have now dropped out
			if (players[currentPlayer].finished) {
				state = 31;
				Player[] results = new Player[playerCount];
				System.arraycopy(players, 0, results, 0, playerCount);
				// Insertion sort of the copy by descending score, leaving players[] in seat order.
				for (int i = 0; i < playerCount - 1; i++)
					for (int j = i; j >= 0; j--)
						if (results[j + 1].score > results[j].score) {
							Player tmp = results[j];
							results[j] = results[j + 1];
							results[j + 1] = tmp;
						}
						else break;
				// A winner is named only when the top score is strictly higher than the second; a
				// tie gives the neutral message.
				if (results[0].score > results[1].score)
					showMessage(results[0].name +
							" wins! The final scores on the doors are...");
				else showMessage("The final scores on the doors are...");
				// Prints one row per player: the name right-aligned just left of centre and the
				// score just right of it, each a quarter grid cell from the centre.
				int ry = topY;
				setClipArea(
						new int[]{0, topY, GameCanvas.screenWidth, GameCanvas.screenHeight - topY});
				// One label and sprite are reused for every cell; refresh picks up each new text
				// before painting.
				TextLabel text = new TextLabel(largeFont, wrapStyle, "", null);
				Sprite row = new Sprite(new SpriteImage(text));
				for (int i = 0; i < playerCount; i++) {
					text.setText(results[i].name);
					row.image.refresh();
					row.setY(ry);
					row.setRight(GameCanvas.screenWidth / 2 - GameScreen.gridSize / 4);
					row.paint(0, 0, screenGraphics);
					text.setText(String.valueOf(results[i].score));
					row.image.refresh();
					row.setY(ry);
					row.setX(GameCanvas.screenWidth / 2 + GameScreen.gridSize / 4);
					row.paint(0, 0, screenGraphics);
					ry += row.getBounds()[3] + rowSpacing;
				}
				// Id 53 asks the play-again question.
				spawnSprite((short) 0, (short) 53);
			}
			else {
				// Last remaining player: beginRound resets the round counters, so the player's
				// saved counters are restored after it.
				beginRound();
				Player player = players[currentPlayer];
				roundCorrect = player.roundCorrect;
				roundPoints = player.roundPoints;
				roundProgress = player.roundProgress;
			}
		}
		else startTurn(currentPlayer);
	}

	/**
	 * Loads the player's saved values into the working fields, redraws the counters and asks for
	 * the handset to be passed. Id 51 then either asks for a name or resumes the round.
	 */
	private final void startTurn(int player) {
		currentPlayer = player;
		Player p = players[currentPlayer];
		String playerName = p.name;
		fiftyCount = p.fiftyCount;
		passCount = p.passCount;
		lifeCount = p.lifeCount;
		score = p.score;
		bet = p.bet;
		turnIndex = p.turnIndex;
		nextFiftyScore = p.nextFiftyScore;
		nextLifeScore = p.nextLifeScore;
		nextPassScore = p.nextPassScore;
		bonusLevel = p.bonusLevel;
		roundNumber = p.roundNumber;
		easyChance = p.easyChance;
		averageChance = p.averageChance;
		roundCorrect = p.roundCorrect;
		roundPoints = p.roundPoints;
		roundProgress = p.roundProgress;
		drawLifeCount();
		drawPassCount();
		drawFiftyCount();
		playRoundSound();
		showMessage("Pass the handset to " + playerName + "...");
		spawnSprite((short) 0, (short) 51);
	}

	/**
	 * Mirror of startTurn. Both must copy the same fields, or a value left in the working fields
	 * carries over to the next player.
	 */
	private final void saveCurrentPlayer() {
		Player p = players[currentPlayer];
		p.fiftyCount = fiftyCount;
		p.passCount = passCount;
		p.lifeCount = lifeCount;
		p.score = score;
		p.bet = bet;
		p.turnIndex = turnIndex;
		p.nextFiftyScore = nextFiftyScore;
		p.nextLifeScore = nextLifeScore;
		p.nextPassScore = nextPassScore;
		p.bonusLevel = bonusLevel;
		p.roundNumber = roundNumber;
		p.easyChance = easyChance;
		p.averageChance = averageChance;
		p.roundCorrect = roundCorrect;
		p.roundPoints = roundPoints;
		p.roundProgress = roundProgress;
	}

	/**
	 * Picks the next question's difficulty: easy with weight easyChance * playerCount, otherwise
	 * average with averageChance * playerCount, otherwise hard. Shows the point value and
	 * schedules the question.
	 */
	private void announceDifficulty() {
		int easy = easyChance * playerCount;
		String level;
		int value;
		if (MainCanvas.chance(easy)) {
			difficulty = 0;
			// Each level string includes the end of the article: "a" + "n easy" gives "an easy",
			// and "a" + " hard" gives "a hard".
			level = "n easy";
			value = easyPoints;
		}
		else if (MainCanvas.chance(averageChance * playerCount)) {
			difficulty = 1;
			level = "n average";
			value = averagePoints;
		}
		else {
			difficulty = 2;
			level = " hard";
			value = toughPoints;
		}
		showMessage("This is a" + level + " one for " + value
				+ " points...");
		// Id 1 makes onAction load the question after the delay.
		spawnSprite((short) 48, (short) 1);
	}

	/**
	 * Prepares and shows one question. Quickfire always draws easy questions and starts the timer;
	 * other types clear pending points. For types 7 and 9 the caller has already set the question
	 * and answers, so no queue is read. Otherwise it unpacks the head of the queue for the
	 * difficulty, advances and saves the pointer, refills the queue when it is empty, and shuffles
	 * the answers.
	 */
	private void loadQuestion() {
		if (roundType == 2) {
			difficulty = 0;
			quickfireTimer = quickfireTime;
		}
		else {
			quickfireTimer = 0;
			roundPoints = 0;
			lastPoints = 0;
		}
		if (quickfireTimer > 0) drawQuickfireTimer();
		if (roundType != 7 && roundType != 9) {
			questionLoad: {
				int idx = difficulty;
				Question question;
				try {
					byte[] bytes = (byte[]) questionQueues[idx].elementAt(0);
					DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(bytes));
					question = Question.read(in);
					in.close();
				}
				catch (IOException e) {
					e.printStackTrace();
					this.questionText = e.toString();
					this.answers[0] = "undefined";
					this.answers[1] = "undefined";
					this.answers[2] = "undefined";
					this.answers[3] = "undefined";
					this.correctIndex = 0;
					break questionLoad;
				}
				questionQueues[idx].removeElementAt(0);
				// Wraps at the file's question count; a count of 100 and a pointer of 99 gives 0.
				questionPointers[idx] = (questionPointers[idx] + 1)
						% questionCounts[idx];
				saveQuestionPointers();
				// Refilling reads 25 more questions from the new pointer while the loading thread
				// shows its messages, then reloads the background that was freed.
				if (questionQueues[idx].size() == 0) {
					try {
						background.clear();
						queueQuestions((short) 25, idx);
						stopLoadingThread();
						loadBackground("bg.png");
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				this.questionText = question.text;
				final String correct = question.answer;
				this.answers[0] = correct;
				this.answers[1] = question.wrongAnswers[0];
				this.answers[2] = question.wrongAnswers[1];
				this.answers[3] = question.wrongAnswers[2];
				// Swaps each slot with a random slot. The correct answer is then found again by
				// its text, so if two answers have the same text, the first one counts as correct.
				for (int i = 0; i < 4; i++) {
					int j = MainCanvas.randomInt(4);
					String s = this.answers[j];
					this.answers[j] = this.answers[i];
					this.answers[i] = s;
				}
				for (int i = 0; i < 4; i++) {
					if (this.answers[i].equals(correct)) {
						this.correctIndex = i;
						break;
					}
				}
			}
		}
		this.drawAnswerCard(0, this.answers[0]);
		this.drawAnswerCard(1, this.answers[1]);
		this.drawAnswerCard(2, this.answers[2]);
		this.drawAnswerCard(3, this.answers[3]);
		showMessage(questionText);
		activeAnswers = 0;
		visibleAnswers = 0;
		// Counts the answers present. Null slots are disabled, so they can neither be chosen nor
		// animated.
		for (int i = 0; i < 4; i++) {
			if (answers[i] != null) {
				activeAnswers++;
				visibleAnswers++;
				answerEnabled[i] = true;
			}
			else answerEnabled[i] = false;
		}
		// Id 8 starts the cards sliding in. While it waits, keyPressed in state 4 pages through
		// the question instead of skipping.
		spawnSprite((short) 24, (short) 8);
	}

	/**
	 * Scores the chosen answer by round type. Types 7 and 9 are menu questions, so every choice
	 * takes the success branch. Each branch shows a message and schedules a follow-up id; a lost
	 * life and game over use ids 12 and 13.
	 */
	private final void handleAnswer() {
		if (chosenIndex == correctIndex || roundType == 7 || roundType == 9) {
			switch (roundType) {
				case 1:
					roundCorrect++;
					switch (difficulty) {
						case 0:
							// Standard rounds set roundPoints rather than adding to it, so each
							// question's points are tallied on their own.
							roundPoints = easyPoints;
							break;
						case 1:
							roundPoints = averagePoints;
							break;
						case 2:
							roundPoints = toughPoints;
							break;
					}
					switch (MainCanvas.randomInt(5)) {
						case 0:
							showMessage("Correct!");
							break;
						case 1:
							showMessage("Nice one!");
							break;
						case 2:
							showMessage("Bang on!");
							break;
						case 3:
							showMessage("...is the right answer!");
							break;
						case 4:
							showMessage("That's the one!");
							break;
					}
					spawnSprite((short) 24, (short) 2);
					break;
				case 2:
					// Quickfire adds up across the round; three correct answers at bonus level 0
					// give 30.
					roundPoints += bonusPoints;
					showMessage("Correct! Total bonus " + roundPoints
							+ " points.");
					spawnSprite((short) 24, (short) 2);
					break;
				case 3:
					// A correct bet pays double; a bet of 25 gives 50.
					roundPoints = bet << 1;
					showMessage(
							"Correct! You won " + roundPoints + " points.");
					spawnSprite((short) 24, (short) 2);
					GameCanvas.playSound(jujuSoundId, 1);
					break;
				case 7:
					// The chosen slot, 0 to 3, becomes the bonus level.
					applyRoundBonus(chosenIndex);
					showMessage("Let the game commence...");
					spawnSprite((short) 24, (short) 2);
					break;
				case 9:
					if (chosenIndex == 0) {
						showMessage("OK, here we go...");
						spawnSprite((short) 24, (short) 2);
					}
					else {
						showMessage(
								"No problem - see you again soon...");
						spawnSprite((short) 24, (short) 2);
					}
					break;
			}
		}
		else {
			switch (roundType) {
				case 1:
					// Lives may go below zero to mark game over; onAction later sets them back to
					// 0 and switches to round type 6.
					lifeCount--;
					if (lifeCount < 0) {
						app.resetKeys();
						if (multiplayer) {
							showMessage("Wrong! It's game over for "
									+ players[currentPlayer].name + "!");
						}
						else {
							showMessage(
									"Wrong! It's game over for you!");
						}
						spawnSprite((short) 48, (short) 13);
					}
					else {
						try {
							// Saving with doSwap true records the next unfinished player as
							// current in multiplayer.
							saveGame(true);
						}
						catch (Exception e) {
						}
						showMessage("Wrong! Life lost.");
						setClipArea(lifeDoor.getBounds());
						lifeDoor.show();
						lifeSprite.startAnimation();
						spawnSprite((short) 48, (short) 12);
					}
					break;
				case 2:
					showMessage("Wrong! Quickfire round over.");
					spawnSprite((short) 48, (short) 2);
					MainCanvas.soundPlayer.stop(ticSoundId);
					GameCanvas.playSound(foulSoundId, 1);
					break;
				case 3:
					// A lost bet becomes negative pending points for the tally to subtract.
					roundPoints = 0 - bet;
					showMessage("Wrong! You lost " + Math.abs(bet)
							+ " points.");
					spawnSprite((short) 24, (short) 2);
					GameCanvas.playSound(foulSoundId, 1);
					break;
			}
		}
	}

	/**
	 * Levels 1, 2 and 3 step the difficulty ramp 5, 10 and 15 times. Level 2, for example, makes
	 * 10 steps, three of them on multiples of 3, so easyChance ends at 90 - 70 = 20 and
	 * averageChance at 90 - 30 = 60. Afterwards roundNumber restarts and point values rise.
	 */
	private final void applyRoundBonus(final int level) {
		bonusLevel = level;
		int n = 0;
		switch (bonusLevel) {
			case 1:
				n = 5;
				break;
			case 2:
				n = 10;
				break;
			case 3:
				n = 15;
				break;
		}
		for (int i = 0; i < n; i++) increaseDifficulty();
		roundNumber = 0;
		applyRoundLevels();
	}

	/**
	 * Adds 5, 10 or 15 to all four point values for levels 1 to 3; level 0 changes nothing. The
	 * values are not reset first, so each call adds again.
	 */
	private final void applyRoundLevels() {
		switch (bonusLevel) {
			case 0:
				return;
			case 1:
				easyPoints += 5;
				averagePoints += 5;
				toughPoints += 5;
				bonusPoints += 5;
				break;
			case 2:
				easyPoints += 10;
				averagePoints += 10;
				toughPoints += 10;
				bonusPoints += 10;
				break;
			case 3:
				easyPoints += 15;
				averagePoints += 15;
				toughPoints += 15;
				bonusPoints += 15;
				break;
		}
	}

	/**
	 * Skips the question in a standard round. With no passes left the door shakes. Otherwise a
	 * pass is spent and saved, every card is marked to slide out, and pendingAction 1 finishes the
	 * turn once the last card has left.
	 */
	private final void usePass() {
		if (passCount <= 0) {
			animateSprite(passDoor);
			return;
		}
		// Takes visibleAnswers below 4, so a 50/50 is refused on a passed question.
		visibleAnswers -= 4;
		passCount--;
		try {
			saveGame(false);
		}
		catch (Exception e) {
		}
		setClipArea(this.passDoor.getBounds());
		this.passDoor.show();
		this.passSprite.startAnimation();
		showMessage("pass");
		for (int i = 0; i < 4; i++)
			answerVisible[i] = true;
		pendingAction = 1;
		showOptions();
	}

	/**
	 * Maps the score to one of eleven rank texts from app properties. A score of 10000 or more
	 * leaves the panel unchanged.
	 */
	private void showRankMessage() {
		if (score < 50) showMessage(app.getProperty("M_TRIV_RANK1"));
		else if (score < 100) {
			showMessage(app.getProperty("M_TRIV_RANK2"));
		}
		else if (score < 250) {
			showMessage(app.getProperty("M_TRIV_RANK3"));
		}
		else if (score < 400) {
			showMessage(app.getProperty("M_TRIV_RANK4"));
		}
		else if (score < 600) {
			showMessage(app.getProperty("M_TRIV_RANK5"));
		}
		else if (score < 900) {
			showMessage(app.getProperty("M_TRIV_RANK6"));
		}
		else if (score < 1200) {
			showMessage(app.getProperty("M_TRIV_RANK7"));
		}
		else if (score < 1500) {
			showMessage(app.getProperty("M_TRIV_RANK8"));
		}
		else if (score < 2500) {
			showMessage(app.getProperty("M_TRIV_RANK9"));
		}
		else if (score < 5000) {
			showMessage(app.getProperty("M_TRIV_RANK10"));
		}
		else if (score < 10000) {
			showMessage(app.getProperty("M_TRIV_RANK11"));
		}
	}

	/**
	 * Needs a spare 50/50 and all four answers present; otherwise the door shakes. It removes two
	 * of the three wrong answers at random by marking them for the wipe and disabling them.
	 * pendingAction 7 returns to answering when the wipe ends.
	 */
	private final void useFiftyFifty() {
		if (fiftyCount > 0 && visibleAnswers >= 4) {
			fiftyCount--;
			try {
				saveGame(false);
			}
			catch (Exception e) {
			}
			visibleAnswers -= 2;
			setClipArea(this.fiftyDoor.getBounds());
			this.fiftyDoor.show();
			this.fiftySprite.startAnimation();
			showMessage("50/50");
			if (roundType == 3) GameCanvas.playSound(bombSoundId, 1);
			// Collects the three wrong slots (correct slot 2 gives {0, 1, 3}), shuffles them, and
			// removes the first two.
			int[] removed = new int[3];
			int count = 0;
			for (int i = 0; i < 4; i++) {
				if (i != correctIndex) {
					removed[count] = i;
					count++;
				}
			}
			for (int i = 0; i < 3; i++) {
				int j = MainCanvas.randomInt(3);
				int tmp = removed[j];
				removed[j] = removed[i];
				removed[i] = tmp;
			}
			// Only the two removed cards are marked for the wipe.
			for (int i = 0; i < 4; i++)
				this.answerVisible[i] = false;
			this.answerVisible[removed[0]] = true;
			this.answerVisible[removed[1]] = true;
			this.answerEnabled[removed[0]] = false;
			this.answerEnabled[removed[1]] = false;
			this.state = 2;
			this.pendingAction = 7;
			this.animOffset = 0;
			return;
		}
		animateSprite(this.fiftyDoor);
	}

	/**
	 * Sends each visible, enabled card off screen, slots 0 and 2 to the right and slots 1 and 3 to
	 * the left, and enters state 11, where onSpriteKey counts the cards off.
	 */
	private void showOptions() {
		this.activeAnswers = 0;
		if (this.answerVisible[0] && this.answerEnabled[0]) {
			this.activeAnswers++;
			setClipArea(this.answerSprites[0].getBounds());
			// The area under each card is repainted first; the card then gets its direction and
			// target and starts again from centerX.
			this.answerSprites[0].animator.set(3, GameScreen.gridSize);
			this.answerSprites[0].animator.set(0, GameCanvas.screenWidth + cellWidth);
			this.answerSprites[0].pos[0] = centerX;
			this.answerSprites[0].listener = this;
			this.answerSprites[0].show();
		}
		if (this.answerVisible[1] && this.answerEnabled[1]) {
			this.activeAnswers++;
			setClipArea(this.answerSprites[1].getBounds());
			this.answerSprites[1].animator.set(3, -GameScreen.gridSize);
			this.answerSprites[1].animator.set(1, 0 - cellWidth);
			this.answerSprites[1].pos[0] = centerX;
			this.answerSprites[1].listener = this;
			this.answerSprites[1].show();
		}
		if (this.answerVisible[2] && this.answerEnabled[2]) {
			this.activeAnswers++;
			setClipArea(this.answerSprites[2].getBounds());
			this.answerSprites[2].animator.set(3, GameScreen.gridSize);
			this.answerSprites[2].animator.set(0, GameCanvas.screenWidth + cellWidth);
			this.answerSprites[2].pos[0] = centerX;
			this.answerSprites[2].listener = this;
			this.answerSprites[2].show();
		}
		if (this.answerVisible[3] && this.answerEnabled[3]) {
			this.activeAnswers++;
			setClipArea(this.answerSprites[3].getBounds());
			this.answerSprites[3].animator.set(3, -GameScreen.gridSize);
			this.answerSprites[3].animator.set(1, 0 - cellWidth);
			this.answerSprites[3].pos[0] = centerX;
			this.answerSprites[3].listener = this;
			this.answerSprites[3].show();
		}
		this.state = 11;
	}

	private final void clearSprites() {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 4; j++)
				((Sprite) null).show();
	}

	/**
	 * Ignores absent or removed slots. Otherwise every card except the chosen one is marked for
	 * the reveal wipe, and pendingAction 3 scores the choice when the wipe finishes.
	 */
	private void selectAnswer(final int idx) {
		if (this.answers[idx] != null && answerEnabled[idx]) {
			for (int i = 0; i < 4; i++)
				this.answerVisible[i] = true;
			this.answerVisible[idx] = false;
			this.state = 2;
			this.animOffset = 0;
			pendingAction = 3;
			chosenIndex = idx;
		}
	}

	/**
	 * Paints the background, then each door once, into screenImage, leaving every door hidden
	 * afterwards.
	 */
	private void redrawAll() {
		this.overlaySprite.paint(0, 0, screenGraphics);
		for (Enumeration e = this.spriteList.elements(); e.hasMoreElements(); ) {
			Sprite sprite = (Sprite) e.nextElement();
			sprite.show();
			sprite.paint(0, 0, screenGraphics);
			sprite.hide();
		}
	}

	/**
	 * Repaints the background inside the given area.
	 */
	private void setClipArea(int[] data) {
		try {
			// Negative x or y values are raised to 0 in the caller's own array; width and height
			// are left as given.
			if (data[0] < 0) {
				data[0] = 0;
			}
			if (data[1] < 0) {
				data[1] = 0;
			}
			screenGraphics.setClip(
					data[0], data[1], data[2], data[3]);
			this.overlaySprite.paint(0, 0, screenGraphics);
			// Restores the full-screen clip so later paints are not cut off.
			screenGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Draws the banner centred in the card buffer, then the slot number and answer text near the
	 * bottom left; slot 0 with "Paris" prints "1.Paris".
	 */
	private void drawAnswerCard(final int n, final String label) {
		topBanner.draw(this.cardGraphics[n], cellWidth / 2, cellHeight / 2);
		TextLabel str = new TextLabel(largeFont, wrapStyle, String.valueOf(n + 1) + "."
				+ label, null);
		str.draw(this.cardGraphics[n], textPadX,
				cellHeight - textPadY);
	}

	/**
	 * Pads with leading zeros to two characters, whatever digits is: 7 gives "07", 123 stays
	 * "123", and -1 stays "-1".
	 */
	private static String padTwoDigits(final int val, final int digits) {
		String num = String.valueOf(val);
		while (num.length() < 2)
			num = '0' + num;
		return num;
	}

	/**
	 * Expects the sprite's content to be a TextLabel, as it is for the count labels built in
	 * loadResources.
	 */
	private static void setLabelText(final SpriteImage sprite, final String text) {
		((TextLabel) sprite.getContent()).setText(text);
	}

	/**
	 * Clears and repaints the panel, then splits the text into pages with equal word counts,
	 * adding one page at a time until the first page fits messageHeight, and shows page 0.
	 */
	private void showMessage(final String message) {
		System.gc();
		// Painting the empty panel first erases the previous message.
		messageBox.setText("");
		messageSprite.image.refresh();
		messageSprite.setY(messageY);
		if (GameCanvas.screenHeight > 116) {
			messageSprite.setX((GameCanvas.screenWidth - messageSprite.getBounds()[2]) / 2);
		}
		else {
			messageSprite.setX(0);
		}
		messageSprite.paint(0, 0, screenGraphics);
		this.pages = new String[1];
		this.pageIndex = 0;
		this.pages[0] = message;
		moreIndicator.hide();
		int pageCount = 1;
		// split the message into more pages until the first one fits
		while (smallFont.stringHeight(pages[0], labelStyle) > messageHeight) {
			pageCount++;
			Vector words = BitmapFont.splitWords(message);
			int wordCount = words.size();
			// With 20 words on 2 pages this gives 20 / 2 + 1 = 11 words per page, so the second
			// page holds 9. The +1 makes sure every word fits in pageCount pages.
			int wordsPerPage = wordCount / pageCount + 1;
			this.pages = new String[pageCount];
			int index = 0;
			for (int i = 0; i < pageCount; i++) {
				StringBuffer page = new StringBuffer();
				for (int j = 0; j < wordsPerPage && index < wordCount; j++, index++) {
					page.append(words.elementAt(index) + " ");
				}
				// Each page except the last ends with "..." in place of its trailing space.
				if (i < pageCount - 1) {
					page.setLength(page.length() - 1);
					page.append("...");
				}
				this.pages[i] = page.toString();
			}
			moreIndicator.setFlashMode(GameCanvas.flashRate);
		}
		this.messageBox.setText(this.pages[0]);
		this.messageSprite.image.refresh();
		this.messageSprite.setY(messageY);
		if (GameCanvas.screenHeight > 116) {
			this.messageSprite.setX((GameCanvas.screenWidth - this.messageSprite.getBounds()[2]) / 2);
		}
		else {
			this.messageSprite.setX(0);
		}
		// The indicator sits at the panel's right edge, level with its middle, and is pulled in if
		// it would pass the screen edge.
		this.moreIndicator.pos[0] = this.messageSprite.getRight();
		this.moreIndicator.pos[1] = messageY + panelHeight / 2;
		if (this.moreIndicator.getRight() > GameCanvas.screenWidth) {
			this.moreIndicator.setRight(GameCanvas.screenWidth);
		}
		this.messageSprite.paint(0, 0, screenGraphics);
	}

	/**
	 * Resets the door to its first frame, repaints background and door into screenImage, then
	 * writes the two-digit count over the door at countOffsetX and countOffsetY.
	 */
	private final void drawFiftyCount() {
		this.fiftySprite.setFrame(0);
		this.fiftySprite.stopAnimation();
		setClipArea(this.fiftyDoor.getBounds());
		this.fiftyDoor.show();
		this.fiftyDoor.paint(0, 0, screenGraphics);
		this.fiftyDoor.hide();
		String text = padTwoDigits(fiftyCount, 2);
		setLabelText(this.fiftyCountLabel, text);
		this.fiftyCountLabel.draw(screenGraphics,
				this.fiftyDoor.getBounds()[0] + countOffsetX,
				this.fiftyDoor.getBounds()[1] + doorHeight - countOffsetY);
	}

	/**
	 * Same steps as drawFiftyCount, applied to the pass door and passCount.
	 */
	private final void drawPassCount() {
		this.passSprite.setFrame(0);
		this.passSprite.stopAnimation();
		setClipArea(passDoor.getBounds());
		passDoor.show();
		passDoor.paint(0, 0, screenGraphics);
		passDoor.hide();
		String text = padTwoDigits(passCount, 2);
		setLabelText(this.passCountLabel, text);
		this.passCountLabel.draw(screenGraphics,
				this.passDoor.getBounds()[0] + countOffsetX,
				this.passDoor.getBounds()[1] + doorHeight - countOffsetY);
	}

	private void drawLifeCount() {
		this.lifeSprite.setFrame(0);
		this.lifeSprite.stopAnimation();
		setClipArea(this.lifeDoor.getBounds());
		this.lifeSprite.setFrame(0);
		this.lifeSprite.stopAnimation();
		this.lifeDoor.show();
		this.lifeDoor.paint(0, 0, screenGraphics);
		this.lifeDoor.hide();
		// A negative life count, meaning game over, is shown as "00".
		String text = padTwoDigits(lifeCount >= 0 ? lifeCount
				: 0, 2);
		setLabelText(this.lifeCountLabel, text);
		this.lifeCountLabel.draw(screenGraphics,
				this.lifeDoor.getBounds()[0] + countOffsetX,
				this.lifeDoor.getBottom() - countOffsetY);
	}

	/**
	 * Redraws the timer door with the current quickfire count.
	 */
	private void drawQuickfireTimer() {
		setClipArea(this.timerDoor.getBounds());
		this.timerDoor.show();
		this.timerDoor.paint(0, 0, screenGraphics);
		this.timerDoor.hide();
		String text = padTwoDigits(quickfireTimer, 2);
		setLabelText(this.timerLabel, text);
		this.timerLabel.draw(screenGraphics,
				this.timerDoor.getBounds()[0] + countOffsetX,
				this.timerDoor.getBottom() - countOffsetY);
	}

	public final void onEnter() {
		startGame();
	}

	/**
	 * Order matters: sounds first, then resources, which create the background that
	 * loadQuestionQueues clears and reloads, then questions, then the player-count menu.
	 */
	public final void startGame() {
		soundPlaying = false;
		reloadSounds();
		this.loadResources();
		try {
			loadQuestionQueues();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		showPlayerMenu();
	}

	/**
	 * Sets three of each extra, a zero score, the first round and full easy and average weights,
	 * then redraws the counters. bonusLevel and the point values are left unchanged.
	 */
	private final void resetPlayerState() {
		fiftyCount = 3;
		passCount = 3;
		lifeCount = 3;
		score = 0;
		bet = 0;
		turnIndex = 0;
		nextFiftyScore = 250;
		nextLifeScore = 1000;
		nextPassScore = 500;
		roundNumber = 0;
		easyChance = 90;
		averageChance = 90;
		drawFiftyCount();
		drawPassCount();
		drawLifeCount();
	}

	/**
	 * Enters state 29, where up and down cycle through 1 to 6 players; the display's id 48 sets up
	 * the players once the choice is confirmed.
	 */
	private final void showPlayerMenu() {
		playRoundSound();
		app.resetKeys();
		resetPlayerState();
		showMessage("How many players?");
		state = 29;
		playerCount = 1;
		betSlider = new NumberDisplay(GameCanvas.screenWidth / 2,
				bottomY + (GameCanvas.screenHeight - bottomY) / 3, 8, cardSprite);
		betSlider.setMinDigits(1);
		betSlider.setAlign(2);
		betSlider.props[2] = 48;
		betSlider.listener = this;
		betSlider.setValue(playerCount);
		addSprite(betSlider);
		betLayer = new SpriteGroup();
		upArrow = new Sprite(app.iconSprites[0]);
		upArrow.pos[0] = GameCanvas.screenWidth / 2;
		// The arrows sit one grid cell above and below the display.
		upArrow.setBottom(betSlider.getBounds()[1] - GameScreen.gridSize);
		betLayer.addSprite(upArrow);
		downArrow = new Sprite(app.iconSprites[2]);
		downArrow.pos[0] = GameCanvas.screenWidth / 2;
		downArrow.setY(betSlider.getBottom() + GameScreen.gridSize);
		betLayer.addSprite(downArrow);
		addSprite(betLayer);
		betLayer.setFlashMode(GameCanvas.flashRate);
	}

	/**
	 * Starts the loading-message thread, fills each difficulty queue with 25 questions, stops the
	 * thread, and reloads the background it freed.
	 */
	private final void loadQuestionQueues() throws IOException {
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
		questionQueues = new Vector[3];
		questionQueues[0] = new Vector();
		questionQueues[1] = new Vector();
		questionQueues[2] = new Vector();
		background.clear();
		for (int i = 0; i < 3; i++) {
			queueQuestions((short) 25, i);
		}
		stopLoadingThread();
		loadBackground("bg.png");
	}

	/**
	 * Starts a loading thread if none is recorded, then reads the questions.
	 */
	private final void queueQuestions(final short amount, final int level) throws IOException {
		if (gameThread == null) {
			running = true;
			gameThread = new Thread(this);
			gameThread.start();
		}
		loadQuestionFile(amount, level);
	}

	/**
	 * Only clears the flag and the reference; the thread exits at its next check of running.
	 */
	private final void stopLoadingThread() {
		running = false;
		gameThread = null;
	}

	/**
	 * Reads the level's file: first an int count, then records of five strings and one flag byte.
	 * It skips the records already asked, then copies amount records into the queue, each encoded
	 * as its own byte array that Question.read can decode later. At the end of the file it reopens
	 * it and continues from the first record.
	 */
	private final void loadQuestionFile(short amount, int level) throws IOException {
		InputStream in = ResourceLoader.getResourceAsStream("/questions_" + level + ".dat");
		DataInputStream data = new DataInputStream(in);
		questionCounts[level] = data.readInt();
		// skip the questions that were already asked
		for (int i = 0; i < questionPointers[level]; i++) {
			Question.skipString(data);
			Question.skipString(data);
			Question.skipString(data);
			Question.skipString(data);
			Question.skipString(data);
			data.readByte();
		}
		// With count 100, pointer 90 and amount 25, records 90 to 99 are read, then the file
		// restarts and 15 more come from the beginning.
		int index = questionPointers[level];
		for (int i = 0; i < amount; i++) {
			if (index + i >= questionCounts[level]) {
				data.close();
				in = ResourceLoader.getResourceAsStream("/questions_" + level + ".dat");
				data = new DataInputStream(in);
				data.readInt();
				index = 0;
			}
			Question question = Question.read(data);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Question.writeString(out, question.text);
			Question.writeString(out, question.answer);
			Question.writeString(out, question.wrongAnswers[0]);
			Question.writeString(out, question.wrongAnswers[1]);
			Question.writeString(out, question.wrongAnswers[2]);
			out.writeByte(question.flags);
			byte[] packed = bytes.toByteArray();
			out.close();
			questionQueues[level].addElement(packed);
		}
		data.close();
		System.gc();
	}

	/**
	 * Opens the pause menu and reports false to the caller.
	 */
	public final boolean onExitRequest() {
		showPauseMenu();
		return false;
	}

	/**
	 * Writes the three pointers to the "pointers" record in the order loadResources reads them; a
	 * failure is ignored and play continues.
	 */
	private void saveQuestionPointers() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			for (int i = 0; i < 3; i++)
				out.writeInt(questionPointers[i]);
			out.close();
			GameCanvas.saveRecord("pointers", baos.toByteArray());
		}
		catch (Exception e) {
		}
	}

	/**
	 * Starts the round type at turnIndex. A standard round resets its counters, shows the round
	 * name and announces the difficulty after a delay. Quickfire stops the theme and sets a 99
	 * starting timer. A bet round caps the bet, shows the bet picker and enters state 9. Types 4
	 * and 5 do nothing here.
	 */
	private final void beginRound() {
		this.roundType = this.roundSequence[this.turnIndex];
		switch (roundType) {
			case 1:
				this.playRoundSound();
				roundCorrect = 0;
				roundPoints = 0;
				roundProgress = 0;
				if (multiplayer) {
					// The round number is shown counting from 1.
					showMessage("Round " + (roundNumber + 1) + " - "
							+ players[currentPlayer].name);
				}
				else {
					showMessage("Round " + (roundNumber + 1));
				}
				setClipArea(this.timerDoor.getBounds());
				spawnSprite((short) 48, (short) 19);
				break;
			case 2:
				MainCanvas.soundPlayer.stop(themeSoundId);
				soundPlaying = false;
				GameCanvas.playSound(winSoundId, 1);
				roundPoints = 0;
				quickfireTime = 99;
				showMessage("Quickfire round. Press a key you're ready...");
				setClipArea(this.passDoor.getBounds());
				// Id 11 later starts the tick sound and loads the first quickfire question.
				spawnSprite((short) 0, (short) 11);
				break;
			case 3:
				MainCanvas.soundPlayer.stop(themeSoundId);
				soundPlaying = false;
				GameCanvas.playSound(winSoundId, 1);
				setClipArea(this.passDoor.getBounds());
				showMessage(
						"Set the amount you want to bet.");
				// Keeps the player's last bet, capped at the current score and at 50. The display
				// shows 0 until updateBetDisplay below sets the real value.
				if (bet > score)
					bet = score;
				if (bet > 50)
					bet = 50;
				betSlider = new NumberDisplay(GameCanvas.screenWidth / 2,
						bottomY + (GameCanvas.screenHeight - bottomY)
								/ 3, 8, cardSprite);
				betSlider.setMinDigits(1);
				betSlider.setAlign(2);
				// Id 6 makes onAction remove this display and load the question.
				betSlider.props[2] = 6;
				betSlider.listener = this;
				betSlider.setValue(0);
				addSprite(betSlider);
				betLayer = new SpriteGroup();
				upArrow = new Sprite(app.iconSprites[0]);
				upArrow.pos[0] = GameCanvas.screenWidth / 2;
				upArrow.setBottom(betSlider.getBounds()[1] - GameScreen.gridSize);
				betLayer.addSprite(upArrow);
				downArrow = new Sprite(app.iconSprites[2]);
				downArrow.pos[0] = GameCanvas.screenWidth / 2;
				downArrow.setY(betSlider.getBottom() + GameScreen.gridSize);
				betLayer.addSprite(downArrow);
				addSprite(betLayer);
				betLayer.setFlashMode(GameCanvas.flashRate);
				this.updateBetDisplay();
				this.state = 9;
				break;
			case 4:
				break;
			case 5:
				break;
		}
	}

	/**
	 * Moves to the next entry of roundSequence, wrapping at the end, and after a standard round
	 * advances the difficulty ramp. Saving with doSwap true records the next player as current in
	 * multiplayer.
	 */
	private final void advanceTurn() {
		turnIndex = (turnIndex + 1) % roundSequence.length;
		switch (roundType) {
			case 1:
				increaseDifficulty();
				break;
			case 2:
				setClipArea(timerDoor.getBounds());
				drawPassCount();
				break;
			case 3:
				drawPassCount();
				break;
		}
		try {
			saveGame(true);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Every third round lowers averageChance by 10; other rounds lower easyChance. Both have a
	 * floor of 10, so rounds 1 and 2 lower easy and round 3 lowers average.
	 */
	private final void increaseDifficulty() {
		roundNumber++;
		if (roundNumber % 3 == 0) {
			averageChance -= 10;
			if (averageChance < 10)
				averageChance = 10;
		}
		else {
			easyChance -= 10;
			if (easyChance < 10)
				easyChance = 10;
		}
	}

	private final void adjustBet(final int amount) {
		bet += amount;
		updateBetDisplay();
	}

	/**
	 * Per-frame work for the animated states: 2 wipes cards away in growing strips, 7 counts down
	 * the quickfire timer, 9 repeats held bet keys, and 10 tallies round points into score. It
	 * always returns true.
	 */
	public final boolean updateState() {
		switch (state) {
			case 2:
				// Strips are centred every grid cell across and down each card and are 2 *
				// animOffset thick. When animOffset reaches gridSize the strips overlap and cover
				// the whole card.
				animOffset += animStep;
				for (int i = 0; i < answerVisible.length; i++) {
					if (answerVisible[i]) {
						int x0 = this.answerSprites[i].getBounds()[0];
						int y0 = this.answerSprites[i].getBounds()[1];
						int y1 = y0 + cellHeight;
						int xEdge = x0 + GameScreen.gridSize / 2;
						for (int yEdge = y0 + GameScreen.gridSize / 2; yEdge <= this.answerSprites[i].getBounds()[1]
								+ cellHeight; yEdge += GameScreen.gridSize) {
							this.animRect[0] = x0;
							this.animRect[1] = yEdge - animOffset;
							this.animRect[2] = cellWidth;
							this.animRect[3] = animOffset << 1;
							// Horizontal strips are trimmed to the card's top and bottom. For y0
							// 100, yEdge 104 and animOffset 6 the strip spans 98 to 110, so it is
							// moved to start at 100 with height 10.
							if (this.animRect[1] < y0) {
								this.animRect[3] -= y0 - this.animRect[1];
								this.animRect[1] = y0;
							}
							if (this.animRect[1] + this.animRect[3] > y1) {
								this.animRect[3] -= (this.animRect[1] + this.animRect[3])
										- y1;
							}
							setClipArea(this.animRect);
						}
						for (; xEdge <= this.answerSprites[i].getBounds()[0]
								+ cellWidth; xEdge += GameScreen.gridSize) {
							this.animRect[0] = xEdge - animOffset;
							this.animRect[1] = y0;
							this.animRect[2] = animOffset << 1;
							this.animRect[3] = cellHeight;
							setClipArea(this.animRect);
						}
					}
				}
				// The test is for equality, so animStep must divide gridSize exactly, as it does
				// for every size set in initConstants.
				if (animOffset == GameScreen.gridSize) {
					for (int i = 0; i < 4; i++)
						answerVisible[i] = false;
					state = 0;
					animOffset = 0;
					switch (pendingAction) {
						case 1:
							finishTurn();
							break;
						case 3:
							handleAnswer();
							break;
						case 7:
							showMessage(questionText);
							fiftySprite.setFrame(0);
							fiftySprite.stopAnimation();
							drawFiftyCount();
							state = 7;
							break;
					}
				}
				break;
			case 7:
				// The timer counts down one per tick. At zero every card is marked visible, and id
				// 30 ends the round by the same path as a wrong answer.
				if (quickfireTimer > 0) {
					quickfireTimer--;
					drawQuickfireTimer();
					if (quickfireTimer == 0) {
						showMessage("Out of time - quickfire round over");
						for (int i = 0; i < 4; i++)
							answerVisible[i] = true;
						spawnSprite((short) 48, (short) 30);
						MainCanvas.soundPlayer.stop(ticSoundId);
						GameCanvas.playSound(alarmSoundId, 1);
					}
				}
				break;
			case 9:
				// keyPressed sets lastKeyTime but this branch does not, so once a key has been
				// held 500 ms past its press the bet moves 5 per tick, within the same limits of
				// score and 50.
				if (app.isKeyDown(Canvas.UP) && bet < score
						&& System.currentTimeMillis() - lastKeyTime > 500L
						&& bet < 50) {
					adjustBet(5);
				}
				else if (app.isKeyDown(Canvas.DOWN) && bet > 0
						&& System.currentTimeMillis() - lastKeyTime > 500L)
					adjustBet(-5);
				break;
			case 10:
				// The step is a fiftieth of the round's points, at least 1; lastPoints 120 gives
				// steps of 2 over 60 ticks.
				int scoreDelta = Math.abs(lastPoints) / 50;
				if (scoreDelta < 1) {
					scoreDelta = 1;
				}
				if (roundPoints > 0) {
					score += scoreDelta;
					roundPoints -= scoreDelta;
					// Any overshoot is given back, so score changes by exactly the original
					// roundPoints.
					if (roundPoints < 0) {
						score += roundPoints;
						roundPoints = 0;
					}
				}
				else {
					score -= scoreDelta;
					roundPoints += scoreDelta;
					if (roundPoints > 0) {
						score += roundPoints;
						roundPoints = 0;
					}
				}
				betSlider.setValue(score);
				// When the tally ends, the display flashes and id 7 sends the results layer off
				// screen.
				if (roundPoints == 0) {
					((MainCanvas) app).vibrate(22);
					betSlider.setFlashMode(1);
					spawnSprite((short) 48, (short) 7);
					betSlider.setFlag(1024, true);
					betSlider.setAttribute(24, (byte) 0);
				}
				break;
		}
		return true;
	}

	/**
	 * Decides what follows a question or a round, based on roundType.
	 */
	private final void finishTurn() {
		drawFiftyCount();
		drawPassCount();
		switch (roundType) {
			case 1:
				roundProgress++;
				// A standard round ends only after roundLength correct answers. A wrong answer
				// costs a life instead, so the round goes on until four correct answers or game
				// over.
				if (roundCorrect == roundLength) {
					roundCorrect = 0;
					roundProgress = 0;
					advanceTurn();
					if (multiplayer)
						nextPlayer();
					else
						beginRound();
				}
				else {
					try {
						saveGame(false);
					}
					catch (Exception e) {
					}
					announceDifficulty();
				}
				break;
			case 2:
				// A correct answer in time shortens the next timer by 10, down to 20, and asks
				// another question: 99, 89, 79 and so on down to 20.
				if (chosenIndex == correctIndex && quickfireTimer > 0) {
					quickfireTime -= 10;
					if (quickfireTime <= 20) quickfireTime = 20;
					loadQuestion();
					return;
				}
				advanceTurn();
				if (multiplayer)
					nextPlayer();
				else
					beginRound();
				break;
			case 3:
				advanceTurn();
				if (multiplayer)
					nextPlayer();
				else
					beginRound();
				break;
			case 4:
				advanceTurn();
				beginRound();
				break;
			case 5:
				advanceTurn();
				beginRound();
				break;
			// Game over: in multiplayer the player is marked finished and saved, then the final
			// score is shown and checked against the high score table.
			case 6:
				if (multiplayer) {
					players[currentPlayer].finished = true;
					saveCurrentPlayer();
				}
				showScoreBoard();
				if (app.isHighScore(score)) {
					showMessage("New high score...");
					spawnSprite((short) 0, (short) 14);
				}
				else {
					System.out.println(score + " was not a highscore : (");
					showMessage("Final score...");
					spawnSprite((short) 0, (short) 52);
				}
				break;
			// After the difficulty choice, multiplayer starts the first player's turn and single
			// player starts the first round.
			case 7:
				if (multiplayer) startTurn(currentPlayer);
				else beginRound();
				break;
			case 8:
				nextPlayer();
				break;
			// Slot 0 is "Yes, Please!": every player's state is reset and play starts again; the
			// other answer exits.
			case 9:
				if (chosenIndex == 0) {
					if (multiplayer) {
						resetPlayerState();
						for (int i = 0; i < playerCount; i++)
							players[i].reset();
						startTurn(0);
					}
					else {
						resetPlayerState();
						beginRound();
					}
				}
				else
					app.exitGame();
				break;
		}
	}

	/**
	 * beginRound resets the round counters, so the player's saved values are put back after it.
	 */
	private void restoreTurn() {
		beginRound();
		Player player = players[currentPlayer];
		roundCorrect = player.roundCorrect;
		roundPoints = player.roundPoints;
		roundProgress = player.roundProgress;
	}

	/**
	 * Dispatches on the id of a sprite that reports an action; the ids come from spawnSprite or
	 * props[2]. In states 26 and 27 every id is ignored.
	 */
	public final void onAction(Sprite sprite) {
		if (state != 26 && state != 27) {
			switch (sprite.props[2]) {
				case 1:
					loadQuestion();
					return;
				// Ids 12 and 13 (life lost or game over) redraw the lives, become id 2 and fall
				// through. In multiplayer roundType 8 then hands the turn to the next player,
				// unless lives ran out, which sets type 6.
				case 12:
				case 13:
					drawLifeCount();
					sprite.props[2] = 2;
					if (multiplayer) {
						roundType = 8;
					}
				case 2:
				case 3:
				case 30:
					// Chooses what runs after the cards leave: 10 shows results when points were
					// earned, quickfire ended, a bet was settled or the game is over; 1 just
					// finishes the turn.
					if (roundPoints > 0 && roundType == 1) {
						pendingAction = 10;
					}
					else if (roundType == 2
							&& (chosenIndex != correctIndex || quickfireTimer == 0)) {
						soundPlaying = true;
						GameCanvas.playSound(themeSoundId, 0);
						pendingAction = 10;
					}
					else if (roundType == 3) {
						soundPlaying = true;
						GameCanvas.playSound(themeSoundId, 0);
						pendingAction = 10;
					}
					else if (lifeCount < 0) {
						// Game over tallies zero points, then finishTurn takes the type 6 path to
						// the final score.
						lifeCount = 0;
						pendingAction = 10;
						roundType = 6;
					}
					else pendingAction = 1;
					// After an answer only the chosen card slides out; for the other ids every
					// card already marked visible does.
					if (sprite.props[2] == 2) {
						for (int i = 0; i < 4; i++)
							answerVisible[i] = false;
						answerVisible[chosenIndex] = true;
					}
					showOptions();
					break;
				case 6:
					betSlider.remove();
					loadQuestion();
					return;
				// The tally is done: the results layer is sent off to the left, and its id 25
				// event in state 24 restores the board.
				case 7:
					state = 24;
					betSlider.setFlashMode(0);
					try {
						if (ringGirlLayer != null) {
							ringGirlLayer.animator.set(1, 0 - ringGirlLayer.getBounds()[2] - GameScreen.gridSize);
							ringGirlLayer.animator.set(3, 0 - GameScreen.gridSize);
						}
					}
					catch (Exception e) {
					}
					return;
				// Slides the enabled cards in, even slots from the left and odd slots from the
				// right, in state 1; onSpriteKey enters state 7 when all have arrived.
				case 8:
					state = 1;
					if (answerEnabled[0]) {
						answerSprites[0].animator.set(3, slideSpeed);
						answerSprites[0].animator.set(0, centerX);
						answerSprites[0].setRight(0);
						answerSprites[0].listener = this;
						answerSprites[0].show();
					}
					if (answerEnabled[1]) {
						answerSprites[1].animator.set(3, -slideSpeed);
						answerSprites[1].animator.set(1, centerX);
						answerSprites[1].setX(GameCanvas.screenWidth);
						answerSprites[1].listener = this;
						answerSprites[1].show();
					}
					if (answerEnabled[2]) {
						answerSprites[2].animator.set(3, slideSpeed);
						answerSprites[2].animator.set(0, centerX);
						answerSprites[2].setRight(0);
						answerSprites[2].listener = this;
						answerSprites[2].show();
					}
					if (answerEnabled[3]) {
						answerSprites[3].animator.set(3, -slideSpeed);
						answerSprites[3].animator.set(1, centerX);
						answerSprites[3].setX(GameCanvas.screenWidth);
						answerSprites[3].listener = this;
						answerSprites[3].show();
					}
					return;
				case 11:
					GameCanvas.playSound(ticSoundId, 0);
					loadQuestion();
					return;
				// New high score: in multiplayer, name entry opens in state 30 with the player's
				// name as default. Single player falls through to the rank message.
				case 14:
					if (multiplayer) {
						betSlider.remove();
						state = 30;
						NameEntry entry = (NameEntry) app.nameEntry;
						entry.listener = this;
						NameEntry.setDefaultName(players[currentPlayer].name);
						entry.start(app.gameId, score);
						app.mode = 114;
						setFlag(1024, false);
						hide();
						return;
					}
					NameEntry entry = (NameEntry) app.nameEntry;
					entry.listener = null;
				case 52:
					showRankMessage();
					spawnSprite((short) 96, (short) 35);
					return;
				case 17:
					return;
				case 18:
					return;
				case 19:
					announceDifficulty();
					return;
				case 20:
					return;
				// A bet of zero skips the question and moves on to the next round.
				case 22:
					advanceTurn();
					beginRound();
					return;
				case 26:
					return;
				case 27:
					app.exitGame();
					return;
				case 31:
					showResults();
					return;
				case 32:
					return;
				// After an extra was awarded, the host slides back and the counters are redrawn.
				case 33:
					this.hostBox.show();
					this.hostBox.animator.set(3, 0 - GameScreen.gridSize / 2);
					state = 21;
					drawFiftyCount();
					drawPassCount();
					drawLifeCount();
					return;
				case 34:
					betSlider.remove();
					finishTurn();
					return;
				// After the rank message, multiplayer moves to the next player; single player says
				// goodbye and then exits through id 27.
				case 35:
					if (multiplayer) {
						betSlider.remove();
						nextPlayer();
						return;
					}
					showMessage("See you again soon...");
					spawnSprite((short) 96, (short) 27);
					return;
				// Player count chosen: builds players when there are 2 or more, then asks the
				// difficulty question as round type 7 with four fixed answers.
				case 48:
					this.betSlider.remove();
					if (playerCount > 1) {
						multiplayer = true;
						currentPlayer = 0;
						players = new Player[playerCount];
						for (int i = 0; i < playerCount; i++)
							players[i] = new Player(this, i);
						state = 7;
					}
					else
						multiplayer = false;
					roundType = 7;
					questionText = "How hard do you want to play?";
					answers[0] = "easy";
					answers[1] = "average";
					answers[2] = "tough";
					answers[3] = "genius";
					loadQuestion();
					return;
				// After the handover message, a player without a name enters one first in state
				// 32; a named player resumes the round.
				case 51:
					if (!players[currentPlayer].named) {
						state = 32;
						NameEntry nameEntry = (NameEntry) app.nameEntry;
						nameEntry.listener = this;
						NameEntry.setDefaultName(players[currentPlayer].name);
						nameEntry.start(app.gameId, score);
						app.mode = 114;
						setFlag(1024, false);
						hide();
						return;
					}
					restoreTurn();
					return;
				// Play-again question with two answers; the null slots get no cards.
				case 53:
					setClipArea(new int[]{0, topY,
							GameCanvas.screenWidth, GameCanvas.screenHeight - topY});
					roundType = 9;
					questionText = "How about another game?";
					answers[0] = "Yes, Please!";
					answers[1] = "No Thanks!";
					answers[2] = null;
					answers[3] = null;
					loadQuestion();
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Starts the looping theme unless it is already playing or the round type is quickfire, 4 or
	 * 5.
	 */
	public final void playRoundSound() {
		switch (this.roundType) {
			case 2:
			case 4:
			case 5:
				return;
			default:
				if (!soundPlaying && state != 23010805) {
					GameCanvas.playSound(themeSoundId, 0);
					soundPlaying = true;
				}
				return;
		}
	}

	public final boolean onSpriteCheck(Sprite sprite) {
		return true;
	}

	/**
	 * Handles animation events for the answer cards (ids 256 and up), the host and the results
	 * layer.
	 */
	public final boolean onSpriteKey(Sprite sprite, int action, int event) {
		if (sprite.props[2] >= 256) {
			if (event == 9) {
				switch (state) {
					// Slide-in: each card that arrives is painted into screenImage and hidden. The
					// last one enables answering in state 7, with a sound in bet rounds.
					case 1: {
						sprite.pos[0] = centerX;
						activeAnswers--;
						// XOR with 256 recovers the slot; 258 gives 2.
						int index = sprite.props[2] ^ 256;
						answerSprites[index].show();
						answerSprites[index].paint(0, 0, screenGraphics);
						answerSprites[index].hide();
						if (activeAnswers == 0) {
							state = 7;
							if (roundType == 3) GameCanvas.playSound(thwumpSoundId, 1);
						}
						break;
					}
					// Slide-out: the last card to leave runs the pending action.
					case 11:
						sprite.listener = null;
						sprite.hide();
						activeAnswers--;
						if (activeAnswers == 0) {
							switch (pendingAction) {
								case 1:
									passSprite.setFrame(0);
									passSprite.stopAnimation();
									drawPassCount();
									finishTurn();
									return false;
								case 10:
									showResults();
									return false;
							}
						}
						break;
					default:
						break;
				}
			}
		}
		else {
			switch (sprite.props[2]) {
				case 16:
					return false;
				// In state 22 the host has left, so the results layer starts moving and state
				// becomes 23. Otherwise the host is parked at its tween target and the turn
				// finishes.
				case 24:
					if (state == 22) {
						hostBox.hide();
						ringGirlLayer.animator.set(3, 0 - GameScreen.gridSize);
						state = 23;
					}
					else {
						sprite.pos[0] = sprite.animator.get(1);
						betSlider.remove();
						finishTurn();
					}
					return true;
				// In state 24 the results layer has left: sounds are reloaded if the round ended,
				// the layer is freed, the board is redrawn, and an extra is awarded for each
				// threshold crossed between lastScore and score.
				case 25:
					if (state == 24) {
						boolean roundOver;
						switch (roundType) {
							case 1:
								roundOver = roundCorrect == roundLength;
								break;
							case 2:
								roundOver = !(chosenIndex == correctIndex && quickfireTimer > 0);
								break;
							case 3:
							case 4:
							case 5:
								roundOver = true;
								break;
							default:
								roundOver = false;
								break;
						}
						if (roundOver) {
							soundPlaying = false;
							reloadSounds();
						}
						this.ringGirlLayer.remove();
						this.ringGirlLayer.image.clear();
						System.gc();
						loadBackground("bg.png");
						drawFiftyCount();
						drawPassCount();
						drawLifeCount();
						boolean bonusAwarded = false;
						// Each threshold pays once per crossing: lastScore 240 and score 260 cross
						// 250, give a 50/50 and move the threshold to 500. Each threshold moves
						// only one step, even if the score passes two at once.
						if (lastScore < nextFiftyScore && score >= nextFiftyScore) {
							fiftyCount++;
							setClipArea(fiftyDoor.getBounds());
							fiftyDoor.show();
							fiftySprite.startAnimation();
							nextFiftyScore += 250;
							bonusAwarded = true;
						}
						if (lastScore < nextPassScore && score >= nextPassScore) {
							passCount++;
							setClipArea(passDoor.getBounds());
							passDoor.show();
							passSprite.startAnimation();
							nextPassScore += 500;
							bonusAwarded = true;
						}
						if (lastScore < nextLifeScore && score >= nextLifeScore) {
							lifeCount++;
							setClipArea(lifeDoor.getBounds());
							lifeDoor.show();
							lifeSprite.startAnimation();
							nextLifeScore += 1000;
							bonusAwarded = true;
						}
						// With no award the host returns at once; with one, id 33 first waits for
						// the door animation.
						if (!bonusAwarded) {
							this.hostBox.show();
							this.hostBox.animator.set(3, 0 - GameScreen.gridSize / 2);
							state = 21;
						}
						else {
							spawnSprite((short) 48, (short) 33);
						}
						return false;
					}
					// Any other event from the layer, such as its arrival, starts the tally in
					// state 10.
					state = 10;
					return true;
				default:
					break;
			}
		}
		return true;
	}

	public final void onSpriteNotify(final Sprite sprite, final int action) {
		switch (sprite.props[2]) {
			// Door shake finished: x is restored, the tween removed, both door frames reset and
			// the counters redrawn, then answering resumes.
			case 4:
			case 5:
				sprite.pos[0] = lastDoorX;
				sprite.setAnimator(null);
				this.fiftySprite.setFrame(0);
				passSprite.setFrame(0);
				this.fiftySprite.stopAnimation();
				passSprite.stopAnimation();
				drawFiftyCount();
				drawPassCount();
				state = 7;
				break;
			case 23:
				if (this.state == 19) {
					showMessage("Press '#' when you're done to collect your winnings.");
					((MainCanvas) app).flushScreen();
					this.clearSprites();
					return;
				}
				break;
			case 28:
				sprite.setFlashMode(0);
				return;
			// Name entry done: the name is stored with its first letter upper-cased, this screen
			// is shown again, and play continues as the state that opened name entry requires.
			case 12071: {
				restoreScreen();
				players[currentPlayer].named = true;
				players[currentPlayer].name = NameEntry.getName();
				Player p = players[currentPlayer];
				// "sam" becomes "Sam".
				String first = p.name.substring(0, 1).toUpperCase();
				p.name = first + p.name.substring(1, p.name.length());
				app.currentScreen = this;
				app.mode = 107;
				show();
				setFlag(1024, true);
				switch (state) {
					case 30:
						showRankMessage();
						spawnSprite((short) 96, (short) 35);
						return;
					case 32:
						restoreTurn();
						break;
				}
				return;
			}
			default:
				break;
		}
	}

	public final void keyPressed(int key) {
		System.out.println("Key Pressed " + key);
		final int gameAction = app.getGameAction(key);
		switch (this.state) {
			case 1:
				switch (gameAction) {
					case Canvas.RIGHT:
					case Canvas.FIRE:
						showNextPage();
						break;
				}
				break;
			// While waiting in state 4, if the pending id is 8 a key only pages the question;
			// otherwise any key removes the delay sprite.
			case 4:
				if (this.delaySprite.props[2] == 8) {
					switch (gameAction) {
						case Canvas.RIGHT:
						case Canvas.FIRE:
							showNextPage();
							break;
					}
					return;
				}
				this.delaySprite.remove();
				return;
			case 7:
				// Answering in state 7 reads raw key codes: # passes in standard rounds, * uses a
				// 50/50, and 1 to 4 choose an answer; other keys page the message.
				switch (key) {
					case Canvas.KEY_POUND:
						if (roundType == 1) {
							usePass();
							return;
						}
						break;
					case Canvas.KEY_STAR:
						useFiftyFifty();
						return;
					case Canvas.KEY_NUM1:
						this.selectAnswer(0);
						return;
					case Canvas.KEY_NUM2:
						this.selectAnswer(1);
						return;
					case Canvas.KEY_NUM3:
						this.selectAnswer(2);
						return;
					case Canvas.KEY_NUM4:
						this.selectAnswer(3);
						return;
					default:
						switch (gameAction) {
							case Canvas.RIGHT:
							case Canvas.FIRE:
								showNextPage();
								break;
						}
						return;
				}
				break;
			case 9:
				switch (gameAction) {
					case Canvas.UP:
						if (bet < score && bet < 50) {
							lastKeyTime = System.currentTimeMillis();
							adjustBet(5);
							GameCanvas.playSound(clickSoundId, 1);
						}
						break;
					case Canvas.DOWN:
						if (bet > 0) {
							lastKeyTime = System.currentTimeMillis();
							adjustBet(-5);
							GameCanvas.playSound(clickSoundId, 1);
						}
						break;
					// FIRE with a bet confirms it, and id 6 then loads the question. With a zero
					// bet id 22 skips the round.
					case Canvas.FIRE:
						if (bet > 0) {
							showMessage("You've bet " + bet + " points.");
							betSlider.setFlashMode(1);
							spawnSprite((short) 36, (short) 6);
							betLayer.remove();
							betSlider.listener = null;
							GameCanvas.playSound(alarmSoundId, 1);
							soundPlaying = false;
						}
						else {
							showMessage("Chicken!");
							betSlider.setFlashMode(1);
							betSlider.setFlag(1024, true);
							betSlider.listener = null;
							betSlider.setDelay(36);
							spawnSprite((short) 36, (short) 22);
							betLayer.remove();
						}
						break;
				}
				return;
			case 15:
				return;
			case 16:
				return;
			case 19:
				return;
			case 25:
				return;
			case 26:
				switch (gameAction) {
					case 15:
					case Canvas.KEY_STAR:
						((MainCanvas) app).openMenu();
						break;
					case 17:
					case Canvas.KEY_POUND:
						prompt.remove();
						showPlayerMenu();
						setFlag(1024, true);
						return;
					default:
						return;
				}
				break;
			case 28:
				switch (gameAction) {
					case 15:
					case Canvas.KEY_STAR:
						prompt.remove();
						try {
							// If resuming fails, a new game starts instead.
							resumeGame();
						}
						catch (Exception e) {
							startGame();
						}
						break;
					case 17:
					case Canvas.KEY_POUND:
						prompt.remove();
						startGame();
						return;
					default:
						return;
				}
				break;
			// The player count wraps between 1 and 6.
			case 29:
				switch (gameAction) {
					case Canvas.UP:
						playerCount++;
						if (playerCount > 6) playerCount = 1;
						betSlider.setValue(playerCount);
						break;
					case Canvas.DOWN:
						playerCount--;
						if (playerCount < 1) playerCount = 6;
						betSlider.setValue(playerCount);
						break;
					case Canvas.FIRE:
						if (playerCount > 1)
							showMessage("OK - starting a game with " + playerCount
									+ " players...");
						else
							showMessage("OK - starting a single player game...");
						betSlider.setFlashMode(1);
						spawnSprite((short) 36, (short) 48);
						betLayer.remove();
						betSlider.listener = null;
						break;
				}
				return;
			case 30:
				((NameEntry) app.nameEntry).handleKey(key);
				return;
			default:
				break;
		}
	}

	/**
	 * Cycles through the pages, wrapping to the first, after clearing the area above the host.
	 */
	private final void showNextPage() {
		this.pageIndex++;
		if (this.pageIndex >= this.pages.length) {
			this.pageIndex = 0;
		}
		setClipArea(new int[]{0, 0, GameCanvas.screenWidth, bottomY});
		this.messageBox.setText(this.pages[this.pageIndex]);
		this.messageSprite.paint(0, 0, this.screenGraphics);
	}

	/**
	 * Reads the save in the order saveGame writes it, reloads resources and questions, then
	 * restarts play: multiplayer through startTurn, single player through beginRound with the
	 * round counters restored afterwards. Any failure is printed and rethrown unchecked, and
	 * keyPressed in state 28 then starts a new game.
	 */
	public final void resumeGame() {
		try {
			int savedCorrect = 0;
			int savedPoints = 0;
			int savedProgress = 0;
			DataInputStream in = app.openSaveData();
			multiplayer = in.readBoolean();
			if (multiplayer) {
				playerCount = in.readInt();
				currentPlayer = in.readInt();
				players = new Player[playerCount];
				for (int j = 0; j < playerCount; j++) {
					players[j] = new Player(this, j);
					Player p = players[j];
					p.named = in.readBoolean();
					p.fiftyCount = in.readInt();
					p.passCount = in.readInt();
					p.lifeCount = in.readInt();
					p.score = in.readInt();
					p.bet = in.readInt();
					p.turnIndex = in.readInt();
					p.nextFiftyScore = in.readInt();
					p.nextLifeScore = in.readInt();
					p.nextPassScore = in.readInt();
					p.bonusLevel = in.readInt();
					p.roundNumber = in.readInt();
					p.easyChance = in.readInt();
					p.averageChance = in.readInt();
					p.roundCorrect = in.readInt();
					p.roundPoints = in.readInt();
					p.roundProgress = in.readInt();
					p.finished = in.readBoolean();
					p.name = in.readUTF();
				}
			}
			else {
				this.fiftyCount = in.readInt();
				this.passCount = in.readInt();
				this.lifeCount = in.readInt();
				this.score = in.readInt();
				this.bet = in.readInt();
				this.turnIndex = in.readInt();
				this.nextFiftyScore = in.readInt();
				this.nextLifeScore = in.readInt();
				this.nextPassScore = in.readInt();
				this.bonusLevel = in.readInt();
				this.roundNumber = in.readInt();
				this.easyChance = in.readInt();
				this.averageChance = in.readInt();
				this.roundCorrect = in.readInt();
				this.roundPoints = in.readInt();
				this.roundProgress = in.readInt();
				// Kept in locals because beginRound resets these fields.
				savedCorrect = roundCorrect;
				savedPoints = roundPoints;
				savedProgress = roundProgress;
			}
			in.close();
			soundPlaying = false;
			reloadSounds();
			this.loadResources();
			try {
				this.loadQuestionQueues();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			this.stopLoadingThread();
			// Reapplies the bonus to point values, which are not part of the save.
			this.applyRoundLevels();
			this.playRoundSound();
			this.drawFiftyCount();
			this.drawPassCount();
			this.drawLifeCount();
			if (multiplayer) {
				startTurn(currentPlayer);
				return;
			}
			beginRound();
			roundCorrect = savedCorrect;
			roundPoints = savedPoints;
			roundProgress = savedProgress;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw TriviaGame.<RuntimeException>rethrowUnchecked(e);
		}
	}

	/**
	 * Writes a flag, then either the roster or the sixteen single-player ints. The order must
	 * match resumeGame field for field.
	 */
	private void saveGame(boolean doSwap) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		out.writeBoolean(multiplayer);
		if (multiplayer) {
			saveCurrentPlayer();
			writeRoster(out, doSwap);
		}
		else {
			out.writeInt(this.fiftyCount);
			out.writeInt(this.passCount);
			out.writeInt(this.lifeCount);
			out.writeInt(this.score);
			out.writeInt(this.bet);
			out.writeInt(this.turnIndex);
			out.writeInt(this.nextFiftyScore);
			out.writeInt(this.nextLifeScore);
			out.writeInt(this.nextPassScore);
			out.writeInt(this.bonusLevel);
			out.writeInt(this.roundNumber);
			out.writeInt(this.easyChance);
			out.writeInt(this.averageChance);
			out.writeInt(this.roundCorrect);
			out.writeInt(this.roundPoints);
			out.writeInt(this.roundProgress);
		}
		out.close();
		app.saveData(baos.toByteArray());
	}

	/**
	 * With doSwap, the stored current index is the next unfinished player, found the same way as
	 * in nextPlayer; 3 players, current 2 and none finished gives 0.
	 */
	private final void writeRoster(DataOutputStream out, boolean doSwap) throws IOException {
		int nextUp = currentPlayer;
		if (doSwap) {
			do {
				nextUp = (nextUp + 1) % playerCount;
			}
			while (nextUp != currentPlayer && players[nextUp].finished);
		}
		out.writeInt(playerCount);
		out.writeInt(nextUp);
		for (int i = 0; i < playerCount; i++) {
			Player p = players[i];
			out.writeBoolean(p.named);
			out.writeInt(p.fiftyCount);
			out.writeInt(p.passCount);
			out.writeInt(p.lifeCount);
			out.writeInt(p.score);
			out.writeInt(p.bet);
			out.writeInt(p.turnIndex);
			out.writeInt(p.nextFiftyScore);
			out.writeInt(p.nextLifeScore);
			out.writeInt(p.nextPassScore);
			out.writeInt(p.bonusLevel);
			out.writeInt(p.roundNumber);
			out.writeInt(p.easyChance);
			out.writeInt(p.averageChance);
			out.writeInt(p.roundCorrect);
			out.writeInt(p.roundPoints);
			out.writeInt(p.roundProgress);
			out.writeBoolean(p.finished);
			out.writeUTF(p.name);
		}
	}

	public final void releaseResources() {
		try {
			for (int i = 0; i < 3; i++)
				((DataInputStream) null).close();
		}
		catch (Exception e) {
		}
		// Frees both background images and enters state 27, in which onAction ignores every id.
		background.clear();
		fullBackground.clear();
		System.gc();
		state = 27;
	}

	public final void onSuspend() {
	}

	/**
	 * Losing focus stops all sounds; regaining it restarts the theme unless state is 26.
	 */
	public final void onFocusChanged(final boolean paused) {
		super.onFocusChanged(paused);
		if (paused) {
			MainCanvas.soundPlayer.stopAll();
			soundPlaying = false;
			return;
		}
		if (state != 26)
			playRoundSound();
	}

	/**
	 * Assigns the sound ids used elsewhere in this class; some sounds are loaded without keeping
	 * their id.
	 */
	public final void loadSoundIds() {
		themeSoundId = app.loadSound("theme");
		jujuSoundId = app.loadSound("j_ju");
		foulSoundId = app.loadSound("foul");
		app.loadSound("foul");
		ticSoundId = app.loadSound("s_tic2");
		alarmSoundId = app.loadSound("s_ala");
		thwumpSoundId = app.loadSound("thwump");
		app.loadSound("ting");
		app.loadSound("levelup");
		winSoundId = app.loadSound("win");
		clickSoundId = app.loadSound("click");
		bombSoundId = app.loadSound("smartbomb");
	}

	/**
	 * Reports this screen's full bounds as the region to redraw.
	 */
	public final Region getDirtyRegion() {
		int[] clip = getBounds();
		return new RectRegion(clip[0], clip[1], clip[2], clip[3]);
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The generic cast has no effect at run time, so the original exception is thrown
		// unchanged whatever its type, and no RuntimeException is ever returned.
		throw (T) thrown;
	}
}
