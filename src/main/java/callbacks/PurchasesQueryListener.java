package callbacks;

/**
 * Told of the owned purchases by the billing stand-in, which reports none.
 */
public interface PurchasesQueryListener {
}
