// The page-side calls into the reader's "Android" bridge.
window.api = {
	selectPage: function (page) { Android.pushSelectPage_(page); },
	isPageSelected: function (page) { return Android.isPageSelected_(page); },
	setFlag: function (name, value) { Android.setFlag_(name, value); },
	setBrightness: function (value, seconds) { Android.setBrightness_(value, seconds); }
};
