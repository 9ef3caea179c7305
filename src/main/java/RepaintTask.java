/*
 * Timer task that asks the canvas to repaint on each run; its frames and step counters are only
 * set to zero, at construction and by their reset methods.
 */
import java.util.TimerTask;

public class RepaintTask
extends TimerTask {
    public GameCanvas canvas;
    int step;
    int frames;

    public RepaintTask(GameCanvas canvas) {
        this.canvas = canvas;
        this.resetFrames();
        this.resetStep();
    }

    public void resetFrames() {
        this.frames = 0;
    }

    public void resetStep() {
        this.step = 0;
    }

    public void run() {
        this.canvas.repaint();
    }
}
