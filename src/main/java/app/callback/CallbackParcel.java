/*
 * Carries a callback through a Parcel as a binder. The sending side writes a CallbackStub, created
 * on the first write, whose onCallback hands the result code and Bundle to deliverResult. The
 * receiving side's CREATOR builds an instance that holds the interface read back from that binder.
 */
package app.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class CallbackParcel implements Parcelable
{
	IRemoteCallback remote;
	final Handler handler = null;
	
	CallbackParcel(Parcel in)
	{
		this.remote = IRemoteCallback.RemoteCallbackStub.asInterface(in.readStrongBinder());
	}
	
	/**
	 * Does nothing here; a subclass can override it to act on the result.
	 */
	protected void deliverResult(int resultCode, Bundle data)
	{
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The lock makes concurrent writes share one lazily created stub instead of each making
		// its own.
		synchronized(this)
		{
			if(this.remote == null)
				this.remote = new CallbackStub();
			dest.writeStrongBinder(this.remote.asBinder());
		}
	}
	
	public static final Parcelable.Creator<CallbackParcel> CREATOR = new Parcelable.Creator<CallbackParcel>()
	{
		@Override
		public CallbackParcel createFromParcel(Parcel source)
		{
			return new CallbackParcel(source);
		}
		
		@Override
		public CallbackParcel[] newArray(int size)
		{
			return new CallbackParcel[size];
		}
	};
	
	class CallbackStub extends IRemoteCallback.RemoteCallbackStub
	{
		@Override
		public void onCallback(int resultCode, Bundle data)
		{
			if(handler != null)
			{
				handler.post(new ResultTask(resultCode, data));
			}
			else
			{
				deliverResult(resultCode, data);
			}
		}
	}
	
	class ResultTask implements Runnable
	{
		final int resultCode;
		final Bundle data;
		
		ResultTask(int resultCode, Bundle data)
		{
			this.resultCode = resultCode;
			this.data = data;
		}
		
		@Override
		public void run()
		{
			deliverResult(this.resultCode, this.data);
		}
	}
}
