/*
 * Cuts frames from an image in a grid: the cut starts at x, y, each frame is width by height, and
 * framesPerRow frames go in a row. A TextLabel can take the place of the image, with its size
 * copied in by refresh(). tick() moves to the next frame every frameDelay ticks while animating,
 * wrapping after the last frame. draw() centres the current frame on the point it is given.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from an image, laid out in rows, or the rendering of a text.
 */
public class SpriteImage {

	private Image image;
	private TextLabel content;
	private int x;
	private int y;
	private int width;
	private int height;
	private int frames = 1;
	private int frameDelay = 1;
	private int framesPerRow = 1;
	private int frame;
	private int frameTicks;
	private boolean animating = true;

	public SpriteImage() {
	}

	public SpriteImage(Image image) {
		// The whole image as one frame.
		this(image, 0, 0, image.getWidth(), image.getHeight(), 1);
	}

	public SpriteImage(Image image, int x, int y, int width, int height, int frames) {
		// Every frame in one row, changing on every tick.
		this(image, x, y, width, height, frames, 1, frames);
	}

	public SpriteImage(Image image, int x, int y, int width, int height, int frames,
			int frameDelay, int framesPerRow) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.frames = frames;
		this.frameDelay = frameDelay;
		this.framesPerRow = framesPerRow;
	}

	public SpriteImage(TextLabel content) {
		this.content = content;
		// The size is copied now, so refresh() is needed after the text changes.
		refresh();
	}

	public TextLabel getContent() {
		return content;
	}

	/**
	 * Takes the content's new size after it changed.
	 */
	public void refresh() {
		if (content != null) {
			width = content.getWidth();
			height = content.getHeight();
		}
	}

	public void setFrame(int frame) {
		this.frame = frame;
		// frameTicks starts over, so the new frame shows for a full delay.
		frameTicks = 0;
	}

	public void setFrameDelay(int ticks) {
		frameDelay = ticks;
	}

	public void startAnimation() {
		animating = true;
	}

	public void stopAnimation() {
		animating = false;
	}

	/**
	 * {x, y, width, height} of the current frame in the image.
	 */
	public int[] getFrameBounds() {
		// Example: frames of 12 by 12 at 0, 0 with 4 a row; frame 5 is column 1, row 1, giving
		// {12, 12, 12, 12}.
		return new int[]{x + (frame % framesPerRow) * width, y + (frame / framesPerRow) * height,
				width, height};
	}

	/**
	 * Draws the current frame centred on x, y.
	 */
	public void draw(Graphics g, int centreX, int centreY) {
		int left = centreX - width / 2;
		int top = centreY - height / 2;
		if (content != null) {
			// The text gets the bottom edge, top + height, as its y.
			content.draw(g, left, top + height);
		}
		else if (image != null) {
			int[] bounds = getFrameBounds();
			// Transform 0 draws the frame's region as it is, its top left at left, top.
			g.drawRegion(image, bounds[0], bounds[1], width, height, 0, left, top,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public void clear() {
		image = null;
	}

	void tick() {
		// Example: 3 frames with frameDelay 2 show 0, 0, 1, 1, 2, 2, then 0 again.
		if (animating && frames > 1 && ++frameTicks >= frameDelay) {
			frameTicks = 0;
			frame = (frame + 1) % frames;
		}
	}
}
