/*
 * Declares the wallet's HTTP calls for Retrofit. Each returns an Observable of the raw JSON reply,
 * which callers parse themselves, and no request goes out until that Observable is subscribed.
 * Calls that create orders, transfers, withdrawals or red packets, or that confirm, refund or
 * claim, take a caller-made key sent in the Idempotency-Key header; cancels, voucher uploads and
 * account edits do not.
 */
package wallet;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The wallet's calls to the app's server (WalletModel's service). A "uuid" is the request's
 * idempotency key, sent as a header.
 */
public interface WalletApi {
    String KEY = "Idempotency-Key";

    @GET("wallet/account")
    Observable<JSONObject> getAccount();

    /**
     * POST sets the first pay password, and the PUT below, on the same path, changes an existing
     * one.
     */
    @POST("wallet/pay-password")
    Observable<JSONObject> setPayPassword(@Body JSONObject body);

    @PUT("wallet/pay-password")
    Observable<JSONObject> changePayPassword(@Body JSONObject body);

    /** Sends a verification code for the pay password (TxPasswordActivity's "send code"). */
    @POST("wallet/pay-password/code")
    Observable<JSONObject> sendPayPasswordCode(@Body JSONObject body);

    @POST("wallet/pay-password/verify")
    Observable<JSONObject> verifyTxPassword(@Body JSONObject body);

    /**
     * Page and page size go out as query parameters; the same pair pages the recharge,
     * manual-recharge, withdraw and ledger lists.
     */
    @GET("wallet/recharges")
    Observable<JSONObject> getRecharges(@Query("page") int page, @Query("page_size") int size);

    /**
     * The order number is placed into the path, so it must not be null, because Retrofit rejects a
     * null path value.
     */
    @GET("wallet/recharges/{no}")
    Observable<JSONObject> getRecharge(@Path("no") String rechargeNo);

    /** Creates an online recharge order (RechargeActivity). */
    @POST("wallet/recharges")
    Observable<JSONObject> createRecharge(@Body JSONObject body, @Header(KEY) String uuid);

    /** Cancels an online recharge order (RechargeDetailActivity's "cancel order"). */
    @POST("wallet/recharges/{no}/cancel")
    Observable<JSONObject> cancelRecharge(@Path("no") String orderNo, @Body JSONObject body);

    @GET("wallet/manual-channels")
    Observable<JSONObject> getManualChannels();

    /**
     * Carries its own idempotency key, unlike the voucher and cancel calls that later act on the
     * same order number.
     */
    @POST("wallet/manual-recharges")
    Observable<JSONObject> submitManualRecharge(@Body JSONObject body, @Header(KEY) String uuid);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null status sends no status
     * parameter at all.
     */
    @GET("wallet/manual-recharges")
    Observable<JSONObject> getManualRecharges(@Query("status") String status, @Query("page") int page, @Query("page_size") int size);

    @GET("wallet/manual-recharges/{no}")
    Observable<JSONObject> getManualRecharge(@Path("no") String orderNo);

    @POST("wallet/manual-recharges/{no}/voucher")
    Observable<JSONObject> submitManualRechargeVoucher(@Path("no") String orderNo, @Body JSONObject body);

    /** Cancels a manual recharge order (RechargeDetailActivity's "cancel order"). */
    @POST("wallet/manual-recharges/{no}/cancel")
    Observable<JSONObject> cancelManualRecharge(@Path("no") String orderNo, @Body JSONObject body);

    @POST("wallet/transfers")
    Observable<JSONObject> transfer(@Body JSONObject body, @Header(KEY) String uuid);

    @GET("wallet/transfers/{no}")
    Observable<JSONObject> getTransfer(@Path("no") String orderNo);

    /** The receiver accepts a transfer. */
    @POST("wallet/transfers/confirm")
    Observable<JSONObject> confirmTransfer(@Body JSONObject body, @Header(KEY) String uuid);

    /** Refunds a transfer to its sender (TransferDetailActivity's refund button). */
    @POST("wallet/transfers/refund")
    Observable<JSONObject> refundTransfer(@Body JSONObject body, @Header(KEY) String uuid);

    @GET("wallet/withdraws")
    Observable<JSONObject> getWithdraws(@Query("status") String status, @Query("page") int page, @Query("page_size") int size);

    @GET("wallet/withdraws/{no}")
    Observable<JSONObject> getWithdraw(@Path("no") String withdrawNo);

    @POST("wallet/withdraws")
    Observable<JSONObject> submitWithdraw(@Body JSONObject body, @Header(KEY) String uuid);

    /**
     * Listing and adding withdraw accounts take no key; editing and deleting address one account
     * by its id in the path.
     */
    @GET("wallet/withdraw-accounts")
    Observable<JSONObject> getWithdrawAccounts();

    @POST("wallet/withdraw-accounts")
    Observable<JSONObject> addWithdrawAccount(@Body JSONObject body);

    /** Edits the withdraw account (WithdrawAccountEditActivity passes its id). */
    @PUT("wallet/withdraw-accounts/{id}")
    Observable<JSONObject> updateWithdrawAccount(@Path("id") String accountId, @Body JSONObject body);

    /** Deletes the withdraw account (WithdrawAccountEditActivity passes its id), pay password checked. */
    @HTTP(method = "DELETE", path = "wallet/withdraw-accounts/{id}", hasBody = true)
    Observable<JSONObject> deleteWithdrawAccount(@Path("id") String accountId, @Body JSONObject body);

    /**
     * Personal and group red packets go through separate endpoints, each with its own key, and
     * both are read back by id with the GET below.
     */
    @POST("wallet/redpackets/personal")
    Observable<JSONObject> sendPersonalRedPacket(@Body JSONObject body, @Header(KEY) String uuid);

    @POST("wallet/redpackets/group")
    Observable<JSONObject> sendGroupRedPacket(@Body JSONObject body, @Header(KEY) String uuid);

    @GET("wallet/redpackets/{id}")
    Observable<JSONObject> getRedPacket(@Path("id") String packetId);

    @POST("wallet/redpackets/claim")
    Observable<JSONObject> claimRedPacket(@Body JSONObject body, @Header(KEY) String uuid);

    /**
     * The ledger pages like the other lists but takes no status filter.
     */
    @GET("wallet/ledger")
    Observable<JSONObject> getLedger(@Query("page") int page, @Query("page_size") int size);
}
