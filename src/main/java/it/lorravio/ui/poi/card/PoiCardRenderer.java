/*
 * Strategy that builds the card view for one point and places it in the container from params.
 */
package it.lorravio.ui.poi.card;

public interface PoiCardRenderer {

    void render(PoiCardController.CardParams params);

}
