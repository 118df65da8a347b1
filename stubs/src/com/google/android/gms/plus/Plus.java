// Stand-in for old Google Play services (not served in the form the app calls): only the members the app calls.
// Not connected, so there is no current person, no account name and no visible people.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			return null;
		}

		@Override
		public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
			return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
				@Override
				public PersonBuffer getPersonBuffer() {
					return new PersonBuffer();
				}

				@Override
				public Status getStatus() {
					return new Status(CommonStatusCodes.API_NOT_CONNECTED);
				}
			});
		}
	};

	public static final Account AccountApi = new Account() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			return null;
		}
	};

	private Plus() {
	}
}
