/*
 * Base for handlers that respond to a failed purchase, billing or download step inside an
 * activity. createNew picks a subclass from an ErrorType, the chained setters attach the title and
 * the server response, and the subclass's handles method does the work. updateBillingInfo is a
 * shared helper that opens the billing address read from a raw configuration resource.
 */
package rnow;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;

import api.DataTypes;

import java.io.IOException;
import java.util.Properties;

import utilities.CommonUtility;

public abstract class ErrorTypeHandler {
    protected Activity activity;

    protected FullTitleParcel fullTitleParcel;
    protected DataTypes.StandardResponse standardResponse;

    protected ErrorTypeHandler(Activity activity) {
        this.activity = activity;
    }

    //factory: picks the handler for the given error type.
    public static ErrorTypeHandler createNew(ErrorType errorType, Activity activity) {
        // A null type and the General and Cancelled values all go to GeneralResponseHandler, so
        // the result is never null.
        ErrorTypeHandler errorHandler;
        if (errorType != null) {
            switch (errorType) {
                case TitleHasPurchased:
                    errorHandler = new TitleHasPurchase(activity);
                    break;

                case PurchaseResponse:
                    errorHandler = new PurchaseResponseHandler(activity);
                    break;

                case BillingInfoResponse:
                    errorHandler = new BillingInfoResponseHandler(activity);
                    break;

                case QueueDownload:
                    errorHandler = new QueueDownloadResponseHandler(activity);
                    break;

                default:
                    errorHandler = new GeneralResponseHandler(activity);
                    break;
            }
        }
        else {
            errorHandler = new GeneralResponseHandler(activity);
        }

        return errorHandler;
    }

    public abstract void handles();

    protected void updateBillingInfo() {
        Properties prop = new Properties();

        String urlString = "";
        try {
            prop.load(activity.getResources().openRawResource(R.raw.constants_config));
            // A missing billingUrl key yields "0"; if loading fails, the error is only logged and
            // navigation still runs with the initial value.
            urlString = prop.getProperty("billingUrl", "0");
        }
        catch ( Resources.NotFoundException e) {
            e.printStackTrace();
        }
        catch ( IOException e) {
            e.printStackTrace();
        }
        catch ( NumberFormatException e) {
            e.printStackTrace();
        }

        Uri url = Uri.parse(urlString);
	    CommonUtility.navigate(activity, url);
    }

    /**
     * Both setters return this so setup can be chained, e.g. createNew(type,
     * activity).setFullTitleParcel(ftp).setResponse(r).handles().
     */
    public ErrorTypeHandler setFullTitleParcel(FullTitleParcel ftp) {
        this.fullTitleParcel = ftp;
        return this;
    }

    public ErrorTypeHandler setResponse(DataTypes.StandardResponse response) {
        this.standardResponse = response;
        return this;
    }
}
