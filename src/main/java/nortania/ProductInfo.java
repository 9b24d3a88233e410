package nortania;

/**
 * The information of an installed product.
 */
public interface ProductInfo {
}
