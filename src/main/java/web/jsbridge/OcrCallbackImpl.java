/*
 * Holds a JsBridge reference as the OCR callback passed to UserSession.recognize.
 */
package web.jsbridge;

public final class OcrCallbackImpl implements UserSession.OcrCallback{

public final JsBridge bridge;
public OcrCallbackImpl(JsBridge bridge) {
    this.bridge = bridge;

}
}
