package com.zenbevio.secure.service;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zenbevio.pay.aidl.IPayCallback;
import com.zenbevio.pay.aidl.IPayService;
import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.images.PayProcessHelper;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.widget.LoadingDialog;

/**
 * Remote entry point. Each call runs on a binder thread, and pay() blocks that thread until a
 * result arrives or the order times out.
 */
class PayServiceBinder extends IPayService.Stub {
    final PayService service;

    PayServiceBinder(PayService payService) {
        this.service = payService;
    }

    @Override
    public String getVersion() throws RemoteException {
        return "2.4.6";
    }

    @Override
    public String pay(String request) throws RemoteException {
        PayResult _result;
        Context _context = this.service.getApplicationContext();
        // The caller pid keys the session, the process helper and the callback. It is only valid
        // on this call's binder thread.
        int _callerPid = Binder.getCallingPid();
        this.service.session = PaySessionRegistry.get(_callerPid);
        if (this.service.session != null) {
            // A call within 1000 ms of the previous order's start from the same pid is answered
            // with ret_code 1003 instead of starting another payment.
            if (this.service.session.getOrderInfo() != null && SystemClock.elapsedRealtime() - this.service.session.getOrderInfo().timestamp < 1000) {
                return new PayResult("{'ret_code':'1003','ret_msg':'正在支付中,请稍后'}").getResultJson();
            }
            // An older session from the same pid is discarded before the new request is parsed.
            PaySessionRegistry.remove(_callerPid);
            PayProcessHelper.release(_callerPid);
        }
        OrderInfo _order;
        try {
            _order = this.service.parseRequest(request);
        } catch (Exception _ex) {
            // Any parse failure, not only JSONException, is reported as a "json" parameter error.
            return PayResult.ofParamError("json").getResultJson();
        }
        // validateOrder returns null for an acceptable order. Otherwise its result is returned
        // unchanged.
        PayResult _vResult = OrderInfo.validateOrder(_order);
        if (_vResult != null) {
            PaySessionRegistry.remove(_callerPid);
            PayProcessHelper.release(_callerPid);
            return _vResult.getResultJson();
        }
        PaymentSession _session = new PaymentSession();
        this.service.session = _session;
        _session.setOrderInfo(_order);
        // The session is registered before location starts and before the screen opens, because
        // both read it.
        PaySessionRegistry.put(_callerPid, _session);
        this.service.startLocationIfPermitted();
        // The caller must have called registerCallback from the same process first. Otherwise the
        // pid's session is dropped and the call throws.
        IPayCallback _payCallback;
        synchronized (PayService.binders) {
            _payCallback = (IPayCallback) PayService.binders.get(_callerPid);
        }
        if (_payCallback == null) {
            PaySessionRegistry.remove(_callerPid);
            PayProcessHelper.release(_callerPid);
            throw new IllegalStateException("callback not registered");
        }
        Bundle _data = new Bundle();
        _data.putString("activity_proxy", "Plugin");
        _payCallback.startActivity(_context.getPackageName(), BaseActivity.class.getName(), _callerPid, _data);
        // Poll until the payment screen posts a result or the order times out
        while (true) {
            _result = _session.getPayResult();
            // More than 1800000 ms (30 minutes) since the order started ends the wait with
            // ret_code 1002.
            if (SystemClock.elapsedRealtime() - _order.timestamp > 1800000) {
                _result = new PayResult("{'ret_code':'1002','ret_msg':'支付服务超时，请重新支付'}");
                PaySessionRegistry.remove(_callerPid);
                PayProcessHelper.release(_callerPid);
                LoadingDialog.dismiss();
            }
            if (_result != null) {
                break;
            }
            // The result is checked every 500 ms, and an interrupt ends the wait.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Cleanup runs on every exit from the loop, even when the timeout branch already released
        // this pid.
        PayProcessHelper.release(_callerPid);
        PaySessionRegistry.remove(_callerPid);
        LoadingDialog.dismiss();
        return _result.getResultJson();
    }

    @Override
    public void registerCallback(IPayCallback callback) throws RemoteException {
        // A second registration from the same process replaces the first. Unregister removes by
        // pid and ignores the passed callback.
        synchronized (PayService.binders) {
            PayService.binders.put(Binder.getCallingPid(), callback);
        }
    }

    @Override
    public void unregisterCallback(IPayCallback callback) throws RemoteException {
        synchronized (PayService.binders) {
            PayService.binders.remove(Binder.getCallingPid());
        }
    }

    @Override
    public String query(String request) throws RemoteException {
        return null;
    }
}
