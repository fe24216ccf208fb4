/*
 * Fetches the Api.Library from getApi() on first use and caches it for later calls.
 */
package library;

import api.Api;

import rnow.BaseActivity;

public class LibraryBaseCategoryActivity extends BaseActivity {
	
	private Api.Library library;
	
	protected Api.Library getLibrary(){
		if(library == null){
			library = getApi().getLibrary();
		}
		return library;
	}
}
