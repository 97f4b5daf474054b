window.dratafenAppPostMessage = function (message) {
    DratafenApp.postMessage(JSON.stringify(message));
};
