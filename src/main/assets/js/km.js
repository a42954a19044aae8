// Page script runtime. The reader calls window.km through "javascript:" URLs and gets each answer
// back through the "Android" bridge. A page sets km.branch (its number of choices), km.hits (tap
// areas: element id, command, argument) and the hooks onLoad/onEnter/onPlay/onLeave/onName.
window.km = {
	flags: {},
	branch: 0,
	hits: [],
	setScriptFlagsFromProg: function (flags) { km.flags = flags; return ""; },
	isBranchPage: function () { return String(km.branch); },
	loadFromProg: function () { return km.call("onLoad"); },
	enterFromProg: function (n) { return km.call("onEnter", n); },
	playFromProg: function () { return km.call("onPlay"); },
	leaveFromProg: function (n) { return km.call("onLeave", n); },
	call: function (hook, arg) { if (km[hook]) km[hook](arg); return ""; },
	// "select" is played here; other commands go to the reader as
	// [[command, argument], [left, top, right, bottom], encoded element html].
	hitOnclick: function (x, y) {
		for (var i = 0; i < km.hits.length; i++) {
			var h = km.hits[i], e = document.getElementById(h[0]), r = e.getBoundingClientRect();
			if (x < r.left || x > r.right || y < r.top || y > r.bottom) continue;
			if (h[1] != "select") {
				return JSON.stringify([[h[1], h[2]], [Math.round(r.left), Math.round(r.top),
					Math.round(r.right), Math.round(r.bottom)], encodeURIComponent(e.outerHTML)]);
			}
			api.selectPage(h[2]);
			for (var j = 0; j < km.hits.length; j++) document.getElementById(km.hits[j][0]).className = "choice";
			e.className = "choice chosen";
			break;
		}
		return "";
	},
	// The page's onName shows the name and answers [command, argument].
	onNameInputFromProg: function (name) { return km.onName ? JSON.stringify(km.onName(name)) : ""; }
};
// Replayed by the reader after a jump has settled: the reader cross-fades to the page it reached,
// then starts it.
window.transitionBranch = function (sec, mode, page) { Android.transitionBranch_(String(page), 0, "", sec, mode); };
