<html><body><a href="/me"><img src="https://m.facebook.com/me.jpg" alt="Test User"></a></body></html>
