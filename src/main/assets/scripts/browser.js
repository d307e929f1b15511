(function () {
  /* Injected once per page: a tap on a word selects that word. */
  if (window.__bbTransJs) { return; }
  window.__bbTransJs = true;
  document.addEventListener('click', function (e) {
    if (!document.caretRangeFromPoint) { return; }
    var range = document.caretRangeFromPoint(e.clientX, e.clientY);
    if (!range || range.startContainer.nodeType !== 3) { return; }
    var text = range.startContainer.data;
    var start = range.startOffset;
    var end = start;
    while (start > 0 && /[A-Za-z']/.test(text.charAt(start - 1))) { start--; }
    while (end < text.length && /[A-Za-z']/.test(text.charAt(end))) { end++; }
    if (end <= start) { return; }
    range.setStart(range.startContainer, start);
    range.setEnd(range.startContainer, end);
    var sel = window.getSelection();
    sel.removeAllRanges();
    sel.addRange(range);
  }, false);
})();
