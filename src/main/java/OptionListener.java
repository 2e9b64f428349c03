/**
 * Receives the keys pressed on a MessageCanvas: MessageCanvas.leftKey, MessageCanvas.rightKey or
 * a raw key code.
 */
public interface OptionListener {

    void optionCanvasAction(MessageCanvas canvas, int action);
}
