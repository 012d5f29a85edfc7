/*
 * Callback through which cart views report that a product's quantity changed or that the product
 * was removed.
 */
package com.oa.client.ui.module.ecommerce;

public interface CartModificationCallback {
    public enum CartVariation {
        QUANTITY_INCREASED, QUANTITY_DECREASED, ELEMENT_REMOVED
    }

    public void onElementQuantityVaried(ModuleECommerceFragment.Product product, Float addend, Integer newQuantity, CartVariation variation);
}
