package callbacks;

/**
 * Told of a purchase flow's outcome by the billing stand-in, which reports none.
 */
public interface PurchaseFlowListener {
}
