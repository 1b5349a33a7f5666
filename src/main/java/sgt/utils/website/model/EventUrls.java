package sgt.utils.website.model;

import sgt.utils.website.WebsiteFacade;

public interface EventUrls {
	/**
	 * Evaluated once, when the interface is initialized. Later changes to WebsiteFacade value 2
	 * are not reflected.
	 */
	public final static String uploadUrl = WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/Event/";
}
