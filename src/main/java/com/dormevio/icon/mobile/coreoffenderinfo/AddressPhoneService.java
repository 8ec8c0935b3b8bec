/*
 * Blocking counterparts of the address-phone web calls. Each method builds an offender-scoped path
 * with Uri.Builder, deserializes JSON into the matching container through the shared JsonService,
 * and rethrows any failure as WebServiceCallFailedException.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import android.content.Context;
import android.net.Uri;

import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;

 class AddressPhoneService {
     private UtilityService utilityService;
     public AddressPhoneService(Context context)
     {
         // Obtains the shared UtilityService instance from the given context.
         utilityService = UtilityService.getInstance(context);
     }

     /**
      * For offender code "A1" and address id 7, the builder produces the path
      * offender/A1/AddressPhoneList/7, the same shape as the matching GET in AddressPhoneClient.
      */
     public AddressPhoneListContainer EnumerateDisplayByAddressInformationId(String offenderCode, int addressInformationId)
     {
         try {
             Uri.Builder builder = new Uri.Builder();
             builder.path("offender");
             builder.appendPath(offenderCode);
             builder.appendPath("AddressPhoneList");
             builder.appendPath(String.valueOf(addressInformationId));


             String json ="";
             AddressPhoneListContainer response = (AddressPhoneListContainer) JsonService.getInstance().fromJson(json, AddressPhoneListContainer.class);
             return response;
         }
         catch (Throwable exception)
         {
             throw new WebServiceCallFailedException(exception);
         }
     }

     /**
      * For offender code "A1" and phone id 12, the builder produces the path
      * offender/A1/AddressPhone/12.
      */
     public AddressPhoneModelContainer Load(String offenderCode, int addressPhoneId)
     {
         try {
             Uri.Builder builder = new Uri.Builder();
             builder.path("offender");
             builder.appendPath(offenderCode);
             builder.appendPath("AddressPhone");
             builder.appendPath(String.valueOf(addressPhoneId));


             String json ="";
             AddressPhoneModelContainer  response = (AddressPhoneModelContainer) JsonService.getInstance().fromJson(json, AddressPhoneModelContainer.class);
             return response;
         }
         catch (Throwable exception)
         {
             throw new WebServiceCallFailedException(exception);
         }
     }

     /**
      * The offender part of the path comes from the model itself, so the model's offenderCode must
      * be set before this is called.
      */
     public AddressPhoneModelContainer Save(AddressPhoneModel model)
     {
         try {
             Uri.Builder builder = new Uri.Builder();
             builder.path("offender");
             builder.appendPath(model.offenderCode);
             builder.appendPath("AddressPhoneSave");

             JsonService.getInstance().toJson(model);



             String json = "";
             AddressPhoneModelContainer  response = (AddressPhoneModelContainer) JsonService.getInstance().fromJson(json, AddressPhoneModelContainer.class);
             return response;
         }
         catch (Throwable exception)
         {
             throw new WebServiceCallFailedException(exception);
         }
     }

 }
