package sgt.utils.website.model;

import sgt.utils.website.WebsiteFacade;

public interface EventUrls {
	/**
	 * Evaluated once, when the interface is initialized. Later changes to WebsiteFacade value 2
	 * are not reflected.
	 */
	public final static String uploadUrl = WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/Event/";
	/** The event and prize pictures are read from the same folder under these names. */
	public final static String imageBaseUrl = uploadUrl;
	public final static String imageBase = uploadUrl;
}
