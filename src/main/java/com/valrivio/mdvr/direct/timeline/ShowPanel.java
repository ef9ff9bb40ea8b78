package com.valrivio.mdvr.direct.timeline;

/**
 * Where export progress is reported: an in-app popup or the system notification.
 */
public enum ShowPanel {
	/**
	 * Show Popup
	 */
	POPUP(0),
	/**
	 * Show NotificationCompat in notification
	 */
	NOTIFIACTION(1);
	@SuppressWarnings("unused")
	private int type;

	private ShowPanel(int type) {
		this.type = type;
	}
}
