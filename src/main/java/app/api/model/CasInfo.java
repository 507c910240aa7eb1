/*
 * Parcelable holder for a network's login type and CAS provider name, filled by Jackson from JSON
 * and able to travel in a Parcel.
 */
package app.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How a network logs in: loginType "SSO" goes through the CAS provider.
 */
public class CasInfo implements Parcelable {

	@JsonProperty("login_type") private String loginType;
	@JsonProperty("provider_name") private String providerName;

	/**
	 * Package-private no-argument constructor for Jackson to create the object before it fills the
	 * fields.
	 */
	CasInfo() {
	}

	public String getLoginType() {
		return loginType;
	}

	public String getProviderName() {
		return providerName;
	}

	/**
	 * Reads in the same order writeToParcel writes, or the two strings would swap.
	 */
	private CasInfo(Parcel in) {
		loginType = in.readString();
		providerName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginType);
		dest.writeString(providerName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CasInfo> CREATOR = new Creator<CasInfo>() {
		public CasInfo createFromParcel(Parcel in) {
			return new CasInfo(in);
		}

		public CasInfo[] newArray(int size) {
			return new CasInfo[size];
		}
	};
}
