package unnamed;

/**
 * Marker type of ChainNode's second constructor argument; it carries nothing.
 */
final class ChainNodeTag {
}
