package chromecast;

/**
 * Base interface for cast consumers.
 */
public interface BaseCastConsumer extends OnFailedListener {

}
