/*
 * The page side of ContentWebView's highlights. Sections are the elements with a
 * data-highlightable-id; a highlight is {highlight_text, occurrence, section_id} (occurrence: how
 * many times the text comes before it in the section). init marks a section's stored highlights
 * (data-highlights) and reports taps on them; createHighlight marks the selection; removeHighlight
 * unmarks one. Both return the highlight (js_error_code 100: the selection spans sections).
 */
var Highlighter = (function () {
    var onClick = function () {};
    var count = 0;

    function section(node) {
        while (node && !(node.getAttribute && node.getAttribute('data-highlightable-id') !== null)) {
            node = node.parentNode;
        }
        return node;
    }

    function mark(range, highlight) {
        var span = document.createElement('span');
        span.className = 'hlt-highlight';
        span.style.backgroundColor = 'rgba(255, 235, 59, 0.6)';
        span.setAttribute('data-hid', 'h' + (++count));
        span.setAttribute('data-highlight', JSON.stringify(highlight));
        span.onclick = function (e) {
            e.stopPropagation();
            onClick(span.getAttribute('data-hid'));
        };
        span.appendChild(range.extractContents());
        range.insertNode(span);
    }

    /* The range of the n-th occurrence of the text in the section, or null. */
    function find(sectionElement, text, occurrence) {
        var walker = document.createTreeWalker(sectionElement, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [], content = '', node;
        while ((node = walker.nextNode())) {
            nodes.push({node: node, start: content.length});
            content += node.nodeValue;
        }
        var index = -1;
        for (var i = 0; i <= occurrence; i++) {
            index = content.indexOf(text, index + 1);
            if (index < 0) {
                return null;
            }
        }
        var range = document.createRange(), end = index + text.length;
        nodes.forEach(function (n) {
            var length = n.node.nodeValue.length;
            if (index >= n.start && index <= n.start + length) range.setStart(n.node, index - n.start);
            if (end >= n.start && end <= n.start + length) range.setEnd(n.node, end - n.start);
        });
        return range;
    }

    return {
        init: function (options) {
            onClick = options.onClick;
            document.querySelectorAll('[data-highlights]').forEach(function (element) {
                JSON.parse(element.getAttribute('data-highlights')).forEach(function (highlight) {
                    var range = find(element, highlight.highlight_text, highlight.occurrence);
                    if (range) {
                        mark(range, highlight);
                    } else {
                        Android.removeHighlight(JSON.stringify(highlight));
                    }
                });
            });
        },
        createHighlight: function () {
            var selection = window.getSelection();
            if (!selection.rangeCount || selection.isCollapsed) {
                return null;
            }
            var range = selection.getRangeAt(0);
            var sectionElement = section(range.startContainer);
            if (!sectionElement || sectionElement !== section(range.endContainer)) {
                return {js_error_code: sectionElement ? 100 : 1};
            }
            var before = document.createRange();
            before.setStart(sectionElement, 0);
            before.setEnd(range.startContainer, range.startOffset);
            var text = range.toString(), preceding = before.toString(), occurrence = 0;
            for (var i = preceding.indexOf(text); i >= 0; i = preceding.indexOf(text, i + 1)) {
                occurrence++;
            }
            var highlight = {highlight_text: text, occurrence: occurrence,
                section_id: sectionElement.getAttribute('data-highlightable-id'), js_error_code: 0};
            mark(range, highlight);
            selection.removeAllRanges();
            return highlight;
        },
        removeHighlight: function (hid) {
            var span = document.querySelector('[data-hid="' + hid + '"]');
            if (!span) {
                return null;
            }
            var highlight = JSON.parse(span.getAttribute('data-highlight'));
            while (span.firstChild) {
                span.parentNode.insertBefore(span.firstChild, span);
            }
            span.parentNode.removeChild(span);
            return highlight;
        }
    };
}());
