/*
 * Word selection for the article page. TextSelectionWebView passes each touch-down point with
 * android.selection.startTouch(x, y) (CSS pixels in the page's viewport) and, on a long press,
 * calls android.selection.longTouch(), which selects the word under that point and reports it
 * through the TextSelection interface (TextSelectionJavascriptInterface):
 * TextSelection.selectionChanged(menuBounds, text), or TextSelection.jsError(message).
 */
window.android = window.android || {};

android.selection = {

	touchX: 0,
	touchY: 0,

	// letters, digits, and apostrophes or hyphens inside a word
	wordChar: /[A-Za-z0-9'\-]/,

	startTouch: function(x, y) {
		android.selection.touchX = x;
		android.selection.touchY = y;
		window.getSelection().removeAllRanges();
	},

	longTouch: function() {
		try {
			var caret = document.caretRangeFromPoint(android.selection.touchX, android.selection.touchY);
			if (!caret || caret.startContainer.nodeType != Node.TEXT_NODE) {
				return;
			}
			var node = caret.startContainer;
			var text = node.data;
			var start = caret.startOffset;
			var end = start;
			var isWord = android.selection.wordChar;
			while (start > 0 && isWord.test(text.charAt(start - 1))) {
				start--;
			}
			while (end < text.length && isWord.test(text.charAt(end))) {
				end++;
			}
			while (start < end && /['\-]/.test(text.charAt(start))) {
				start++;
			}
			while (end > start && /['\-]/.test(text.charAt(end - 1))) {
				end--;
			}
			if (start == end) {
				return;
			}

			var range = document.createRange();
			range.setStart(node, start);
			range.setEnd(node, end);
			var selection = window.getSelection();
			selection.removeAllRanges();
			selection.addRange(range);

			var rect = range.getBoundingClientRect();
			var bounds = {
				left: rect.left + window.scrollX,
				top: rect.top + window.scrollY,
				right: rect.right + window.scrollX,
				bottom: rect.bottom + window.scrollY
			};
			TextSelection.selectionChanged(JSON.stringify(bounds), text.substring(start, end));
		} catch (e) {
			TextSelection.jsError(e.toString());
		}
	}
};
