// Injected by TiktokUploadActivity at several points of each page load: runs once per page and
// reports itself to the app through JallenexAndroidBridge.
(function () {
  if (window.__jallenexBridgeActive) return;
  window.__jallenexBridgeActive = true;
  if (window.JallenexAndroidBridge) {
    window.JallenexAndroidBridge.onPublishNormalized(false, false);
  }
})();
