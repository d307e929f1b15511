/* The pages' side of the client bridge: calls go to the client through _WebViewJavascriptBridge_,
 * answers and client events come back when the client calls _androidDispatchRequest(). */
(function () {
  var client = window._WebViewJavascriptBridge_;
  var callbacks = {}, events = {}, seq = 0;

  window.WebViewJavascriptBridge = {
    _androidDispatchRequest: function () {
      var list = JSON.parse(client._fetchQueue());
      for (var i = 0; i < list.length; i++) {
        var m = list[i];
        if (m.responseId) {
          var cb = callbacks[m.responseId];
          delete callbacks[m.responseId];
          if (cb) cb(m.data || {});
        } else if (m.handlerName && events[m.handlerName]) {
          events[m.handlerName](m.data || {});
        }
      }
    }
  };

  window.ydk = {
    /* Calls a client handler; done(data) gets its answer. */
    call: function (name, data, done) {
      var msg = {handlerName: name, data: data || {}};
      if (done) {
        msg.callbackId = 'cb_' + (++seq) + '_' + new Date().getTime();
        callbacks[msg.callbackId] = done;
      }
      client._flushMessageQueue(JSON.stringify([msg]));
    },
    /* Handles a client event the page listed in config (onUCAction, onReply...). */
    on: function (name, fn) { events[name] = fn; },
    config: function (apis, done) { ydk.call('config', {jsApiList: apis}, done); },
    /* GET or POST through the client, with the user's cookies; done(json, errorCode). */
    ajax: function (type, url, data, done) {
      ydk.call('ajax', {type: type, url: url, data: data || {}}, function (r) {
        if (r.code === 1000) {
          var body;
          try { body = JSON.parse(r.data); } catch (e) { body = r.data; }
          done(body, 0);
        } else {
          done(null, r.code);
        }
      });
    },
    param: function (name) {
      var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
      return m ? decodeURIComponent(m[1]) : '';
    },
    esc: function (s) {
      return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
    }
  };
})();
var API = 'http://community.example/wenda/';
