package it.obtazo.internal.model;

/**
 * Classe usata per gestire le indicazioni di icone
 * per quanto riguarda gli alert
 */
public class IconResource {
	
	/**
	 * id risorsa per l'icona utilizzabile con uno zoom valido per la visualizzazione "classica"
	 */
	public final int smallResId;
	
	/**
	 * id risorsa per l'icona (normal) sulla mappa utilizzabile con uno zoom visualizzazione dettagliata
	 */
	public final int bigResId;
	
	/**
	 * id risorsa per l'icona (selected) sulla mappa utilizzabile con uno zoom visualizzazione dettagliata
	 */
	public final int bigSelectedResId;
	
	/**
	 * id risorsa per l'icona circle (unselected) sulla mappa utilizzabile con zoom per visualizzazione dettagliata
	 */
	public final int circleResId;
	
	/**
	 * id risorsa per l'icona (selected) sulla mappa utilizzabile con uno zoom visualizzazione classica
	 */
	public final int smallSelectedResId;
	
	/**
	 * Costruttore principale della classe
	 * @param smallResId
	 * @param smallSelectedResId
	 * @param bigResId
	 * @param bigSelectedResId
	 * @param circleResId
	 */
	public IconResource(int smallResId, int smallSelectedResId, int bigResId, int bigSelectedResId, int circleResId) {
		// Argument order (small, smallSelected, big, bigSelected, circle) differs from the field
		// order, so swapped ids still compile but show the wrong icon.
		this.smallResId = smallResId;
		this.smallSelectedResId = smallSelectedResId;
		this.bigResId = bigResId;
		this.bigSelectedResId = bigSelectedResId;
		this.circleResId = circleResId;
	}
	
	/**
	 * Costruttore che usa le icone small anche come icone big
	 * @param smallResId
	 * @param smallSelectedResId
	 * @param circleResId
	 */
	public IconResource(int smallResId, int smallSelectedResId, int circleResId) {
		this.smallResId = smallResId;
		this.smallSelectedResId = smallSelectedResId;
		// Big ids reuse the small ones, so bigResId == smallResId and bigSelectedResId ==
		// smallSelectedResId. Zoom level then never changes the drawable used.
		this.bigResId = smallResId;
		this.bigSelectedResId = smallSelectedResId;
		this.circleResId = circleResId;
	}

	@Override
	public String toString() {
		return "IconResource [smallResId=" + smallResId + ", bigResId=" + bigResId + ", bigSelectedResId="
				+ bigSelectedResId + ", circleResId=" + circleResId + ", smallSelectedResId=" + smallSelectedResId
				+ "]";
	}

}
